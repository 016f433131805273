/*
 * Compound view that shows a progress bar layout with a message, set from the XML attribute or
 * later through setMessage. The binding is inflated without a parent and added as a child in init,
 * after the message has been applied.
 */
package com.lenovo.hec.companionapp.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.annotation.StringRes

import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.databinding.ProgressBarBinding

class Progress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = ProgressBarBinding.inflate(LayoutInflater.from(context))

    init {
        loadCustomAttributes(attrs)
        addView(binding.root)
    }

    private fun loadCustomAttributes(attrs: AttributeSet?) {
        // Reads index 0 of the ProgressBar styleable and falls back to the loading string when it
        // is absent. The typed array is recycled after use, as the platform requires.
        context.obtainStyledAttributes(attrs, R.styleable.ProgressBar).apply {
            /**
             * Apply progress dialog message if applied via XML
            <com.lenovo.hec.companionapp.ui.components.Progress
            android:id="@+id/progress"
            android:layout_width="match_parent"
            android:layout_height="200dp" android:layout_marginHorizontal="20dp"
            app:message="Saving changes...">
            </com.lenovo.hec.companionapp.ui.components.Progress>
             */
            setMessage(getString(0) ?: context.getString(R.string.loading))
        }.recycle()
    }

    /**
     * Apply progress dialog message if applied
    progress.setMessage("Saving changes...")
     */
    fun setMessage(message: String? = null, @StringRes messageId: Int? = null) {
        // A given message takes precedence over messageId; when neither is passed, the text is set
        // to null, which clears it.
        binding.progressBarMessage.text =
            message ?: messageId?.let { context.getString(it) }
    }
}
