/*
 * Receives files shared into the app and shows them in a FreeDropLayout panel inside the
 * activity's layoutParent. onCreate turns the share intent's stream extras into a uri list, builds
 * the panel, adds its view and only then calls init, and onDestroy releases the panel.
 */
package com.syteza.freedrop

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lenovo.freedrop.view.FreeDropLayout
import com.lenovo.hec.companionapp.databinding.ActivityFileTransferBinding

/**
 * Share target for files (ACTION_SEND / ACTION_SEND_MULTIPLE): shows the file drop panel with the
 * shared files and the devices they can be sent to.
 */
class FileTransferActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFileTransferBinding
    private var freeDropLayout: FreeDropLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFileTransferBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val layout = FreeDropLayout(sharedUris(intent), this, 0, CONTENT_HEIGHT_DP, binding.layoutParent)
        binding.layoutParent.addView(layout.freeDropView)
        layout.init()
        freeDropLayout = layout
    }

    override fun onDestroy() {
        // The field is null when onCreate stopped before the panel was assigned, so the safe call
        // skips the release.
        freeDropLayout?.release(false)
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    private fun sharedUris(intent: Intent): ArrayList<Uri> = when (intent.action) {
        // A single-file share carries one uri, and a missing extra gives an empty list rather than
        // null.
        Intent.ACTION_SEND -> (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let { arrayListOf(it) } ?: arrayListOf()
        Intent.ACTION_SEND_MULTIPLE -> intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: arrayListOf()
        else -> arrayListOf()
    }

    private companion object {
        const val CONTENT_HEIGHT_DP = 160
    }
}
