/*
 * Inflates a layout into a focusable PopupWindow of the given size and shows it over the
 * RelativeLayout. The constructor requires a Button with id close_btn in the layout, because it
 * wires that button to dismiss the window. show must run before touches are filtered, since it
 * places the window and then installs the touch interceptor. dismiss and the close button both
 * close the same window.
 */
package com.lenovo.hec.companionapp.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.lenovo.hec.companionapp.R

@SuppressLint("ClickableViewAccessibility")
class ToastPopup(
    val context: Context,
    val relativeLayout: RelativeLayout,
    val resource: Int,
    val width: Int,
    val height: Int
) {

    private val popupView: View
    private val popupWindow: PopupWindow

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        popupView = inflater.inflate(resource, null)

        popupWindow = PopupWindow(popupView, width, height, true)

        val closeBtn = popupView.findViewById<Button>(R.id.close_btn)
        closeBtn.setOnClickListener { popupWindow.dismiss() }
    }

    fun show(gravity: Int, x: Int, y: Int){
        popupWindow.showAtLocation(relativeLayout, gravity, x, y)
        // A new interceptor is set on every show call and replaces any earlier one.
        addTouchInterceptor()
    }

    val popView: View
        get() = popupView

    private fun addTouchInterceptor() {
        // Consume touches that fall outside the popup's own view bounds
        popupWindow.setTouchInterceptor { view, event ->
            event.x < 0 || event.x > view?.width!! || event.y < 0 || event.y > view.height
        }
    }

    fun dismiss() {
        popupWindow.dismiss()
    }
}
