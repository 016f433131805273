/*
 * Immutable view state for the landing page: device list loading, visibility and items, the
 * username, and survey flags. Every field has a default, so LandingPageActivity2ViewState() starts
 * with nothing loading, visible or attached.
 */
package com.lenovo.hec.companionapp

import com.lenovo.hec.companionapp.base.ViewState
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListItem

data class LandingPageActivity2ViewState(
    val isDeviceListLoading: Boolean = false,
    val isDeviceListVisible: Boolean = false,
    val deviceListData : List<DeviceListItem>? = null,
    val username: String? = null,
    val isSurveyViewVisible: Boolean = false,
    val attachToBanner: Boolean = false,
    val attachToSurvey: Boolean = false,
    val isSurveyShown: Boolean = false,
    val isSurveyDismissed: Boolean = false
) : ViewState
