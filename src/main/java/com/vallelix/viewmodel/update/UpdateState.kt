package com.vallelix.viewmodel.update

import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.viewmodel.rx.OneShot

/** The update-detail screen: the update's full tile (or the app update's), flags and events. */
data class UpdateState(
    val isLoading: Boolean,
    val isFailed: Boolean,
    val updateTile: UpdateTileUiModel?,
    val appUpdateTile: AppUpdateTileUiModel?,
    val errorEvent: OneShot<Throwable>,
    val toastEvent: OneShot<String>,
    val navigationEvent: OneShot<NavigateTo>,
)
