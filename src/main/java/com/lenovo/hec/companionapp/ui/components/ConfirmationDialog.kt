/*
 * Places an inflated layout with a title and two buttons in an AlertDialog and takes the button
 * texts from string resources. Cancel only dismisses. OK does nothing until setOkClickListener is
 * called, and after that it dismisses the dialog before it runs the callback. The listener can be
 * attached before or after show.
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

class ConfirmationDialog(
    context: Context,
    title: String,
    cancelBtnText: Int,
    okBtnText: Int,
) {
    /**
     * Inflated without a parent, so the root layout params from the XML are not applied and the
     * AlertDialog supplies the container.
     */
    private val dialogLayout: View = LayoutInflater.from(context)
        .inflate(R.layout.confirmation_dialog_layout, null)
    private var btnCancel: AppCompatButton =
        dialogLayout.findViewById(R.id.cancel_button) as AppCompatButton
    private var btnOk: AppCompatButton =
        dialogLayout.findViewById(R.id.ok_button) as AppCompatButton
    private val dialog: AlertDialog

    init {
        dialogLayout.findViewById<TextView>(R.id.confirmation_dialog_title).text = title
        btnCancel.text = context.getString(cancelBtnText)
        btnOk.text = context.getString(okBtnText)

        dialog = AlertDialog.Builder(context)
            .setView(dialogLayout)
            .create()

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    fun show() {
        dialog.show()
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setOkClickListener(onClick: () -> Unit) {
        // Dismisses first, so a callback that opens another dialog does not stack it on top of
        // this one.
        btnOk.setOnClickListener {
            dialog.dismiss()
            onClick()
        }
    }
}
