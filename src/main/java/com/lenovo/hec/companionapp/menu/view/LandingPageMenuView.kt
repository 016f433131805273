/*
 * Acts as the View side of the landing page menu contract, driving the activity's navigation
 * drawer that opens from the end edge. It looks up its views when constructed, creates its
 * presenter and notifies it from init. Menu selections are wrapped as Browsable or Popup objects
 * and handed to the presenter. The contract's browser and dialog methods are the callbacks that
 * carry out the result. The drawer width is first set as a percentage of screen width, then
 * widened after layout so that wrapped item labels fit. The owner must call onConfigurationChanged
 * so that width and any open popup are recomputed.
 */
package com.lenovo.hec.companionapp.menu.view

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.Layout
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.navigation.NavigationView
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.menu.Browsable
import com.lenovo.hec.companionapp.menu.LandingPageMenuContract
import com.lenovo.hec.companionapp.menu.Popup
import com.lenovo.hec.companionapp.menu.presenter.LandingPageMenuPresenter
import com.lenovo.hec.companionapp.utils.extensions.dp
import com.lenovo.hec.companionapp.utils.extensions.setLayoutPercent
import java.io.IOException
import kotlin.math.ceil
import timber.log.Timber

class LandingPageMenuView(private val activity: AppCompatActivity) : LandingPageMenuContract.View {
    /**
     * These lookups run at construction, so the activity's content view must already be set.
     */
    private var menuIcon: ImageView = activity.findViewById(R.id.iv_menu)
    private var drawerLayout: DrawerLayout = activity.findViewById(R.id.landing_drawer_layout)
    private var navigationView: NavigationView = activity.findViewById(R.id.landing_navigation_view)
    /**
     * Property initializers run before init, so the presenter exists when init calls onCreated.
     */
    private val presenter: LandingPageMenuContract.Presenter = LandingPageMenuPresenter(this)
    /**
     * Holds the last popup shown so onConfigurationChanged can resize it; it is only assigned in
     * showPopupDialog and is never cleared on dismiss.
     */
    private var popupDialog: AlertDialog? = null

    init {
        presenter.onCreated()
        navigationView.findViewById<TextView>(R.id.app_version).text = activity.getString(R.string.app_version_info, "0.1.10.3")
        setMenuNavigationWidth()
    }

    override fun setUpMenuIcon() = menuIcon.setOnClickListener { presenter.onMenuIconClicked() }

    override fun setUpDrawer() {

        // Swaps the icon between close and menu images as the drawer opens and closes; the slide
        // and state callbacks do nothing.
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                menuIcon.setImageResource(R.drawable.ic_close_remove)
            }

            override fun onDrawerClosed(drawerView: View) {
                menuIcon.setImageResource(R.drawable.ic_menu)
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    override fun setUpNavigationView() {
        // The listener returns true for every id, unmatched ones included, so the tapped item is
        // always shown as selected.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.privacy_policy -> presenter.onMenuSelected(Browsable(activity.getString(R.string.privacy_policy_url)))
                R.id.licenses -> {
                    // The asset is read on each selection; if reading fails the error is logged
                    // and the popup still opens with an empty body.
                    val licensesText = try {
                        activity.assets.open("open-source-licenses.txt").reader().use { it.readText() }
                    } catch (iOException: IOException) {
                        Timber.e(iOException, "Unable to read license file")
                        ""
                    }
                    presenter.onMenuSelected(Popup(activity.getString(R.string.open_source_licenses), licensesText))
                }
                R.id.license_agreement -> presenter.onMenuSelected(Browsable(activity.getString(R.string.license_agreement_url)))
                R.id.satisfaction_survey -> presenter.onMenuSelected(Browsable(activity.getString(R.string.satisfaction_survey_link)))
                R.id.feedback -> presenter.onMenuSelected(Browsable(activity.getString(R.string.feedback_url)))
                R.id.help -> presenter.onMenuSelected(Browsable(activity.getString(R.string.support_url)))
            }
            true
        }
    }

    override fun toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END)
        } else {
            drawerLayout.openDrawer(Gravity.END)
        }
    }

    override fun redirectToBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivity(intent)
    }

    override fun showOkCancelDialog(title: String, message: String, okButtonTitle: String, okClickHandler: (() -> Unit)?) {
        // This toggles rather than closes, so the drawer ends up closed only if it was open when
        // the dialog was requested.
        toggleDrawer()
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okButtonTitle) { _, _ -> okClickHandler?.invoke() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showPopupDialog(title: String, message: String) {
        toggleDrawer()
        // Inflated with a null root because the dialog supplies the parent when setView is
        // applied.
        val alertDialogView = LayoutInflater.from(activity).inflate(R.layout.popup_dialog_layout, null)
        val dialogTitleTextView: TextView = alertDialogView.findViewById(R.id.tv_popup_dialog_title)
        val dialogCloseImageView: AppCompatImageView = alertDialogView.findViewById(R.id.iv_popup_close)
        val dialogTextView: TextView = alertDialogView.findViewById(R.id.tv_popup_dialog_message)
        dialogTitleTextView.text = title
        dialogTextView.text = message
        // Lets long text such as the licenses scroll inside the TextView.
        dialogTextView.movementMethod = ScrollingMovementMethod()
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setView(alertDialogView)
        val alertDialog = dialogBuilder.show()
        // Applied after show(), once the dialog window exists; onConfigurationChanged reapplies
        // the same values.
        alertDialog.setLayoutPercent(85, 80)
        dialogCloseImageView.setOnClickListener { alertDialog.dismiss() }
        popupDialog = alertDialog
    }

    /**
     * Resizes the popup only if it is still showing, then recomputes the drawer width for the new
     * screen size.
     */
    fun onConfigurationChanged() {
        popupDialog?.run {
            if (isShowing) {
                setLayoutPercent(85, 80)
            }
        }
        setMenuNavigationWidth()
    }

    private fun setMenuNavigationWidth() {
        // The cast requires the NavigationView to be a direct child of the DrawerLayout.
        val navigationViewParentLayoutParams = navigationView.layoutParams as DrawerLayout.LayoutParams
        navigationViewParentLayoutParams.width = getMenuWidth()
        navigationView.layoutParams = navigationViewParentLayoutParams
        // Deferred until after layout, when item TextViews have real widths and line counts; the
        // same params object is mutated again there.
        navigationView.post {
            navigationViewParentLayoutParams.run {
                adjustWidthForMultilineMenuItems(this)
            }
        }
    }

    private fun adjustWidthForMultilineMenuItems(navigationViewParentLayoutParams: DrawerLayout.LayoutParams) {
        // Treats the NavigationView's first child as the menu list and scans its item views.
        val listSubmenu = (navigationView.children.first() as ViewGroup).children
        // Takes the largest shortfall among wrapped items; with no wrapped items maxOrNull is null
        // and the width is left alone. calculateDiffWidth runs twice for each item that passes.
        val maxWidth = listSubmenu.filter { it is NavigationMenuItemView }
            .filter { calculateDiffWidth(it) != null }
            .map { calculateDiffWidth(it)!! }.maxOrNull()

        maxWidth?.let { diffWidth ->
            navigationViewParentLayoutParams.width = (navigationViewParentLayoutParams.width + diffWidth).coerceAtMost(activity.resources.displayMetrics.widthPixels)
            navigationView.layoutParams = navigationViewParentLayoutParams
            navigationView.invalidate()
            navigationView.requestLayout()
        }
    }

    /**
     * Calculate the difference between actual width and desired width to set to width of menu.
     * @return difference if it is multiline, else return null.
     */
    private fun calculateDiffWidth(navigationMenuItemView: View): Int? {
        // design_menu_item_text is the label TextView inside each material menu item view.
        val itemContainerView = navigationMenuItemView.findViewById<TextView>(R.id.design_menu_item_text)
        return if (itemContainerView.lineCount > 1) {
            // The width the text would need to be drawn on a single line with the view's paint.
            val desiredWidth = Layout.getDesiredWidth(itemContainerView.text, itemContainerView.paint)
            // For example, desired 310.4 with a view width of 280 gives ceil(30.4) = 31, then
            // 16.dp is added as padding.
            val diff = ceil(desiredWidth - itemContainerView.width).toInt()
            return diff + 16.dp
        } else {
            null
        }
    }

    /**
     * Set menu navigation width based on screen orientation.
     * Landscape: Max horizontal limit is 35%
     * Portrait: Max horizontal limit is 50%
     */
    private fun getMenuWidth(): Int {
        // Multiplying before the integer division keeps precision: portrait 1080 px gives 1080 *
        // 50 / 100 = 540, and landscape 2340 px gives 2340 * 35 / 100 = 819.
        return activity.resources.displayMetrics.widthPixels.let {
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                it * LANDSCAPE_MODE_MENU_WIDTH / TOTAL_DISPLAY_WIDTH
            } else {
                it * PORTRAIT_MODE_MENU_WIDTH / TOTAL_DISPLAY_WIDTH
            }
        }
    }

    companion object {
        /**
         * These are percentages of the screen width, with TOTAL_DISPLAY_WIDTH as the divisor.
         */
        private const val LANDSCAPE_MODE_MENU_WIDTH = 35
        private const val PORTRAIT_MODE_MENU_WIDTH = 50
        private const val TOTAL_DISPLAY_WIDTH = 100
    }
}
