/*
 * Starts the companion application named in the manifest, launches SplashActivity2 and follows the
 * activity it starts, which must be SplashActivity. It then lets three seconds of main-looper time
 * pass and checks the application label and the gate's title. It prints the visible view tree,
 * saves the topmost screen as a PNG through ScreenCheck, and checks the privacy dialog: clicking
 * its row ticks the box and enables Accept. AppSDKHelper.release runs after each test so the
 * helper the application set up does not carry into the next one.
 */
package com.lenovo.hec.companionapp

import com.motorola.mobiledesktop.ScreenCheck
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.lenovo.hec.companionapp.auth.presentation.SplashActivity
import com.lenovo.hec.companionapp.auth.presentation.SplashActivity2
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import java.time.Duration
import com.syteza.continuity.board.impl.AppSDKHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The companion app's start: CompanionApplication (from the manifest) and the launcher SplashActivity2, which
 * routes to the splash gate. Prints what the screen shows and writes target/companion-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompanionStartTest {

    @After
    fun release() = AppSDKHelper.release()

    @Test
    fun startsTheCompanionApp() {
        val app = RuntimeEnvironment.getApplication()
        // There is no @Config application here, so Robolectric builds the application class
        // declared in the manifest; this confirms it is CompanionApplication.
        assertTrue(app is CompanionApplication)
        installAgent(app)

        Robolectric.buildActivity(SplashActivity2::class.java).setup()
        // Takes the intent SplashActivity2 started during setup; if nothing was started, the next
        // line fails on it.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component?.className)
        @Suppress("UNCHECKED_CAST")
        val gate = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // Runs main-looper tasks scheduled within the next three seconds of virtual time before
        // the screen is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // the companion's label and titles carry its own name, not the mobile desktop app's
        assertEquals("PC Companion", app.packageManager.getApplicationLabel(app.applicationInfo).toString())
        assertEquals("PC Companion", gate.title.toString())

        val dialog = ShadowDialog.getLatestDialog()
        // A showing dialog is drawn above the activity, so its window is captured instead;
        // otherwise the activity's own decor view is used.
        val screen = (if (dialog != null && dialog.isShowing) dialog.window!! else gate.window).decorView
        println("Companion app ${app.javaClass.name}: launcher ${SplashActivity2::class.java.simpleName} -> ${gate.javaClass.simpleName}" +
                if (dialog != null && dialog.isShowing) " with a dialog" else "")
        printScreen(gate.window.decorView, "")
        // The gate's tree is always printed; the dialog's tree is printed as well only when the
        // dialog was chosen as the screen.
        if (screen !== gate.window.decorView) printScreen(screen, "")

        val png = ScreenCheck.png(screen, "companion-start")
        println("Screen written to ${png.absolutePath}")
        assertTrue(png.length() > 0)

        // the first screen: the privacy and licence dialog, whose row ticks the box and enables Accept
        assertTrue(dialog.isShowing)
        val row = dialog.findViewById<View>(R.id.radio_button_content)
        val box = dialog.findViewById<RadioButton>(R.id.checkbox)
        val accept = dialog.findViewById<View>(R.id.accept_button)
        ScreenCheck.usable(row, accept, dialog.findViewById(R.id.close_button), dialog.findViewById(R.id.fs_lenovo_privacy_content),
            dialog.findViewById(R.id.fs_lenovo_licensing_agreement_content), dialog.findViewById(R.id.fs_privacy))
        // The radio button must sit directly inside the row, start unchecked and leave Accept
        // disabled, so the click on the row is what changes both.
        assertTrue(box.parent === row && !box.isChecked && !accept.isEnabled)
        row.performClick()
        assertTrue(box.isChecked && accept.isEnabled)
    }

    /**
     * Walks the tree depth-first, skipping invisible views along with all their children. It
     * prints a line only for a view with a resource entry name or non-blank text, indented two
     * spaces per level. For example, a visible TextView with id title and text Hi prints as
     * TextView #title "Hi".
     */
    private fun printScreen(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for an id that is not a resource, such as a generated one,
        // so runCatching lets such views print without an id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printScreen(view.getChildAt(i), "$indent  ")
    }
}
