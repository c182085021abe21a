/*
 * Stand-in for signing in, which is not rebuilt here: it only writes the session, in the app's
 * storage and on the server stand-in.
 */
package com.vallelix.stub

import com.vallelix.VallelixApplication
import com.vallelix.util.SharedStorageUtils

object SignInStandIn {
    fun signIn(application: VallelixApplication, userEid: String, networkEid: String) {
        (application.api as InMemoryServer).sessionUserEid = userEid
        SharedStorageUtils(application).saveSession(userEid, networkEid)
    }
}
