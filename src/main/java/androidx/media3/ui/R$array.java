/*
 * Exposes a single compile-time integer constant used as an Android array resource identifier.
 */
package androidx.media3.ui;

public abstract class R$array {
    public static final int exo_controls_playback_speeds = 2130903044;
}
