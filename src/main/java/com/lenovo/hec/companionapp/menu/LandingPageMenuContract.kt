/*
 * Pairs a presenter, which receives creation, menu selection and icon click events, with a view.
 * The view builds the icon, drawer and navigation view, opens browser links, shows popup and
 * OK/cancel dialogs, and toggles the drawer.
 */
package com.lenovo.hec.companionapp.menu

interface LandingPageMenuContract {

    interface Presenter {
        fun onCreated()
        fun onMenuSelected(landingPageMenu: LandingPageMenu)
        fun onMenuIconClicked()
    }

    interface View {
        fun setUpMenuIcon()
        fun setUpDrawer()
        fun setUpNavigationView()
        fun redirectToBrowser(url: String)
        fun showPopupDialog(title: String, message: String)
        fun showOkCancelDialog(title: String, message: String, okButtonTitle: String, okClickHandler: (() -> Unit)? = null)
        fun toggleDrawer()
    }

}
