/*
 * Shows a focusable wrap-content popup with a string resource, placed just above the target view
 * and aligned with its right edge.
 */
package com.lenovo.hec.companionapp.ui.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.lenovo.hec.companionapp.databinding.HintPopupBinding

fun showHintPopup(parentRoot: ViewGroup, targetView: View, textId: Int) {
    HintPopupBinding.inflate(LayoutInflater.from(parentRoot.context), parentRoot, false).let {
        it.tvHintPopupText.text = parentRoot.context.getString(textId)
        val window = PopupWindow(it.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        it.root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // Measures first so the offsets can use the popup's size: x aligns the right edges, and y
        // lifts the popup from the target's bottom by both heights. Example: a 100x40 target with
        // a 200x60 popup gives offsets (-100, -100).
        window.showAsDropDown(targetView, -(it.root.measuredWidth) + targetView.width, -(it.root.measuredHeight) - (targetView.height))
    }
}
