/*
 * Modal prompt that shows a title resource, a description string and two buttons from an inflated
 * layout inside an AlertDialog. Unlike ConfirmationDialog, the OK callback does not dismiss, so
 * the caller decides when to close it. The skip button can be hidden when the prompt is not
 * dismissible.
 */
package com.lenovo.hec.companionapp.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton

import com.lenovo.hec.companionapp.R

/**
 * This class puts its layout into an AlertDialog
 */

class PromptDialog(
    context: Context,
    title: Int,
    description: String,
    cancelBtnText: Int,
    okBtnText: Int,
    isDismissible: Boolean,
) {
    private val dialogLayout: View = LayoutInflater.from(context)
        .inflate(R.layout.prompt_layout, null)
    private var btnCancel: AppCompatButton =
        dialogLayout.findViewById(R.id.skip_button) as AppCompatButton
    private var btnOk: AppCompatButton =
        dialogLayout.findViewById(R.id.update_button) as AppCompatButton
    private val dialog: AlertDialog

    init {

        dialogLayout.findViewById<TextView>(R.id.prompt_dialog_title).text =
            context.getString(title)
        dialogLayout.findViewById<TextView>(R.id.prompt_dialog_desc).text = description

        btnOk.text = context.getString(okBtnText)
        btnCancel.text = context.getString(cancelBtnText)

        dialog = AlertDialog.Builder(context)
            .setView(dialogLayout)
            .create()
        // INVISIBLE keeps the button's space, so the OK button does not shift when the skip button
        // is hidden.
        btnCancel.visibility = if (isDismissible) View.VISIBLE else View.INVISIBLE
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    fun show() {
        dialog.show()
        // Back presses and outside touches are turned off on each show, so the dialog closes only
        // through a button listener or dismiss(). The transparent window background lets the
        // layout's own background show.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setOkClickListener(onClick: () -> Unit) {
        btnOk.setOnClickListener { onClick() }
    }

    fun setCancelClickListener(onClick: () -> Unit) {
        // Replaces the default listener, but it still dismisses before it calls onClick.
        btnCancel.setOnClickListener {
            dialog.dismiss()
            onClick()
        }
    }
}
