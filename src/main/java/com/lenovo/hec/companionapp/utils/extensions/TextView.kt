/*
 * Extension helpers that style a TextView or set its content: underlining through paint flags, a
 * link opened on click, an inline image span over a substring, and text or color taken from
 * resource ids.
 */
package com.lenovo.hec.companionapp.utils.extensions

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Underline the text
 * */

fun TextView.setUnderline() {
    this.run { paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG }
}

/**
 * Add hyperlink to the text
 * */

fun TextView.addHyperLink(url: String) {
    this.run {
        // The whole view becomes the click target, not just a span of its text.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        setOnClickListener {
            /* Used Implicit Intent */
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).run {
                // Clearing the component keeps the intent implicit, so the system picks an app
                // that handles ACTION_VIEW for the parsed URI.
                component = null
                context.startActivity(this)
            }
        }
    }
}

/**
 * Add vertical image span to the text
 * */

fun TextView.addImage(atText: String, imgSrc: Int, imgWidth: Int, imgHeight: Int) {
    val ssb = SpannableStringBuilder(this.text)

    // If the drawable cannot be loaded, the text stays unchanged.
    val drawable: Drawable = ContextCompat.getDrawable(context, imgSrc) ?: return

    drawable.mutate()
    drawable.setBounds(0, 0, imgWidth, imgHeight)
    // Only the first occurrence of atText is replaced by the image.
    val start = this.text.indexOf(atText)
    ssb.setSpan(
        VerticalImageSpan(drawable),
        start,
        start + atText.length,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )

    this.setText(ssb, TextView.BufferType.SPANNABLE)
}

/**
 * Set text and text color
 * */

fun TextView.setTextId(@StringRes textId: Int?) {
    // A null id clears the text.
    text = textId?.let {
        context.getString(it)
    }
}

fun TextView.setTextColorId(@ColorRes colorId: Int) {
    setTextColor(context.getColor(colorId))
}
