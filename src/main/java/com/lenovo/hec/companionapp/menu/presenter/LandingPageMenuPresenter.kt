/*
 * Translates menu events into view calls. onCreated sets up the menu icon, then the drawer, then
 * the navigation view, in that order. onMenuIconClicked only toggles the drawer. onMenuSelected
 * dispatches on the sealed menu type.
 */
package com.lenovo.hec.companionapp.menu.presenter

import com.lenovo.hec.companionapp.menu.Browsable
import com.lenovo.hec.companionapp.menu.LandingPageMenu
import com.lenovo.hec.companionapp.menu.LandingPageMenuContract
import com.lenovo.hec.companionapp.menu.OkCancelDialog
import com.lenovo.hec.companionapp.menu.Popup

class LandingPageMenuPresenter(
    private val landingPageMenuView: LandingPageMenuContract.View
) : LandingPageMenuContract.Presenter {

    override fun onCreated() {
        landingPageMenuView.setUpMenuIcon()
        landingPageMenuView.setUpDrawer()
        landingPageMenuView.setUpNavigationView()
    }

    override fun onMenuSelected(landingPageMenu: LandingPageMenu) {
        // Each subtype maps to exactly one view call, with its fields forwarded unchanged. For
        // example, a Popup with title t and message m leads to showPopupDialog(t, m). An
        // OkCancelDialog with a null handler passes that null on.
        when(landingPageMenu) {
            is Browsable -> landingPageMenuView.redirectToBrowser(landingPageMenu.url)
            is Popup -> landingPageMenuView.showPopupDialog(
                landingPageMenu.title,
                landingPageMenu.message
            )
            is OkCancelDialog -> landingPageMenuView.showOkCancelDialog(
                landingPageMenu.title,
                landingPageMenu.message,
                landingPageMenu.okButtonTitle,
                landingPageMenu.okClickHandler
            )
        }
    }

    override fun onMenuIconClicked() {
        landingPageMenuView.toggleDrawer()
    }

}
