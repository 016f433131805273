package com.lenovo.hec.companionapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.syteza.continuity.board.impl.AppSDKHelper
import java.io.File
import org.junit.Assert.assertTrue

/**
 * CompanionApplication puts its AppSDKHelper (and an earlier test may leave the SDK's file-dialog receiver) in
 * process-wide slots; a test that starts the application frees them afterwards for the next one.
 */
fun releaseCompanionApp() {
    AppSDKApiImpl.receiveFileDialogBroadcast = null
    AppSDKHelper.release()
}

/** Each view is on screen with a size and shows a word or an icon (itself or, for a row, a child). */
fun assertShown(vararg views: View) = views.forEach {
    val name = it.resources.getResourceEntryName(it.id)
    assertTrue("$name is ${it.width} x ${it.height}", it.isShown && it.width > 0 && it.height > 0)
    assertTrue("$name shows no word or icon", showsWordOrIcon(it))
}

private fun showsWordOrIcon(view: View): Boolean = view.isShown && when (view) {
    is TextView -> view.text.isNotBlank()
    is ImageView -> view.drawable != null
    is ViewGroup -> view.children.any(::showsWordOrIcon)
    else -> false
}

/** Draws the view as the user sees it into target/<name>.png. */
fun writePng(view: View, name: String): File {
    val png = File("target/$name.png")
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return png
}
