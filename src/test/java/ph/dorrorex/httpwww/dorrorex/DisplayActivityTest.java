/*
 * Runs the display viewer activity against a local display server reached over TLS 1.2 with a
 * shared key, and checks the screens around it. Viewer tests build SAActivityDisplay from
 * displayIntent and poll with await until the state machine reports the display on. They then act,
 * send the menu disconnect event and wait for the activity to finish inside the server's try
 * block. Other tests open the display list and its add dialog, watch PSThreadTaskLoop worker
 * threads against a snapshot of earlier threads, and open DisplayActivity from the notification
 * service's foreground notification.
 */
package ph.dorrorex.httpwww.dorrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.lenovo.hec.companionapp.notification.NotificationService;

/** The extended display viewer (SAActivityDisplay, base of DisplayActivity) against the loopback display server stand-in,
 *  and its screens: the display list (SAActivityConnect) and the companion's DisplayActivity from its notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class DisplayActivityTest
{
    /**
     * Each test starts from None, whatever an earlier test's viewer left in this field.
     */
    @Before
    public void freshProcess()
    {
        // the destruction type is static, as in one app process
        SAActivityDisplay.DisplayActivityDestructionType = CONST.ActivityDestructionType.None;
    }

    /**
     * Given to the viewer as its pre-shared key and to the matching server; the refusal test gives
     * the server this key with every 0 turned into 1.
     */
    private static final String KEY = "00112233445566778899AABBCCDDEEFF";

    /** As the companion starts the viewer: loopback host, TLS 1.2 with the pairing key. */
    private static Intent displayIntent(String pskKey)
    {
        return new Intent(ApplicationProvider.getApplicationContext(), SAActivityDisplay.class)
                .putExtra("com.example.myfirstapp.MESSAGE", new PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2("", 28253, "127.0.0.1"))
                .putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_TYPE", CONST.EncryptionType.TLS1_2.ordinal())
                .putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_IDENTITY", "paired-pc")
                .putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_PSK", pskKey);
    }

    /**
     * Polls the condition for up to 10 000 ms of uptime and fails with "timed out" after that.
     * Each round runs main-looper tasks due within the next 20 ms, then sleeps 20 ms so the
     * network threads also get time.
     */
    private static void await(BooleanSupplier condition)
    {
        long end = SystemClock.uptimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * Searches the view tree depth-first for the first SAGLSurfaceView and returns null if there
     * is none. It is called again inside conditions because the surface can join the tree later.
     */
    private static SAGLSurfaceView surface(View view)
    {
        if (view instanceof SAGLSurfaceView) return (SAGLSurfaceView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                SAGLSurfaceView found = surface(((ViewGroup) view).getChildAt(i));
                if (null != found) return found;
            }
        return null;
    }

    @Test
    public void showsTheServersFramesAndSendsTouchesBack() throws Exception
    {
        // The server is built with a name, the colour its frames are checked against, an identity
        // and a key; try-with-resources closes it even when an assertion fails.
        try (LoopbackDisplayServer server = new LoopbackDisplayServer("PC", 0x3366CC, "paired-pc", KEY))
        {
            SAActivityDisplay activity = Robolectric.buildActivity(SAActivityDisplay.class, displayIntent(KEY)).setup().get();
            View root = activity.getWindow().getDecorView();

            // The state must be on and a frame must have been presented, so the pixel check below
            // reads a frame that was actually shown.
            await(() -> activity.GetFstm().GetCurrentState() == SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON
                    && null != surface(root) && null != surface(root).getPresentedFrame());
            assertTrue(server.received.contains(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISPLAY_CONNECT_REQUEST));
            Bitmap frame = surface(root).getPresentedFrame();
            int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
            // 0x3366CC splits into the channels 0x33, 0x66 and 0xCC, and each channel of the
            // centre pixel may differ from these by at most 11.
            assertTrue(Math.abs(Color.red(pixel) - 0x33) < 12 && Math.abs(Color.green(pixel) - 0x66) < 12 && Math.abs(Color.blue(pixel) - 0xCC) < 12);
            await(() -> server.received.contains(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_FRAMEBUFFER_ACKNOWLEDGE));

            long now = SystemClock.uptimeMillis();
            // A single ACTION_DOWN at (40, 30) must produce a touch header, and the first one
            // recorded must carry touch flag 3.
            activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40f, 30f, 0));
            await(() -> server.received.contains(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_TOUCH));
            PROTOCOL_SPCDSK_SMPL_HEADER touch = server.receivedHeaders.stream().filter(h -> h.getHeaderType()
                    == CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_TOUCH).findFirst().get();
            assertEquals(3, touch.getTouchFlag());

            assertEquals(SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON, activity.GetFstm().GetCurrentState());
            // what DisplayActivity's back key sends (SADialog does not show dialogs)
            activity._sendMessage(SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_DISCONNECT_SERVER.ordinal(), null);
            // The disconnect event must end with the activity finishing and a DISCONNECT header at
            // the server.
            await(activity::isFinishing);
            assertTrue(server.received.contains(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_DISCONNECT));
        }
    }

    @Test
    public void aServerWithAnotherKeyIsRefusedAndTheViewerReportsIt() throws Exception
    {
        // Only the key differs from what the viewer holds, so no connection is made and no
        // protocol message reaches the server.
        try (LoopbackDisplayServer server = new LoopbackDisplayServer("PC", 0x3366CC, "paired-pc", KEY.replace('0', '1')))
        {
            SAActivityDisplay activity = Robolectric.buildActivity(SAActivityDisplay.class, displayIntent(KEY)).setup().get();

            await(activity::isFinishing);
            assertTrue(server.received.isEmpty());
            // The viewer reports the failure in its result intent, under the MESSAGE2 key, with
            // the unable-to-connect text.
            Intent result = shadowOf(activity).getResultIntent();
            assertNotNull(result);
            assertEquals(activity.getString(R.string.msgBoxDisconnectedTextUnableToConnect), result.getStringExtra("com.example.myfirstapp.MESSAGE2"));
        }
    }

    @Test
    public void theDisplayListOpensWithItsDiscoveryBarsAndAddButton()
    {
        ActivityController<SAActivityConnect> connect = Robolectric.buildActivity(SAActivityConnect.class).setup();
        // Idling lets posted layout work run, so the add control has a size before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int bar : new int[] {R.id.progressBarLevel, R.id.progressBarLevel2})
            assertNotNull(((ProgressBar) connect.get().findViewById(bar)).getProgressDrawable());
        // adding a PC by address: the header's + with discovery on, the button in its place with discovery off
        View add = connect.get().findViewById(SASettings.getInstance().IsDiscoveryEnabled() ? R.id.btnHeaderAddIp : R.id.buttonCDSDiscoveryOff);
        // performClick returns true only when a click listener ran, so a control without a handler
        // fails here.
        assertTrue(add.getWidth() > 0 && add.getHeight() > 0 && add.performClick());
        // Tearing the controller down ends the list's activity before the next test.
        connect.pause().stop().destroy();
    }

    @Test
    public void theKeyboardButtonPressedAgainHidesTheSoftKeyboard() throws Exception
    {
        try (LoopbackDisplayServer server = new LoopbackDisplayServer("PC", 0x3366CC, "paired-pc", KEY))
        {
            SAActivityDisplay activity = Robolectric.buildActivity(SAActivityDisplay.class, displayIntent(KEY)).setup().get();
            await(() -> activity.GetFstm().GetCurrentState() == SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON);
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The first press must show the soft keyboard and the second must hide it, as recorded
            // by the shadow input manager.
            activity.findViewById(R.id.fab).performClick();
            assertTrue(shadowOf(keyboard).isSoftInputVisible());
            activity.findViewById(R.id.fab).performClick();
            assertFalse(shadowOf(keyboard).isSoftInputVisible());
            // Disconnecting and waiting for finish lets the viewer leave before the try block
            // closes its server.
            activity._sendMessage(SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_DISCONNECT_SERVER.ordinal(), null);
            await(activity::isFinishing);
        }
    }

    @Test
    public void aWordTheKeyboardSendsWithALeadingSpaceStartsANewWordForTheNextLetter() throws Exception
    {
        try (LoopbackDisplayServer server = new LoopbackDisplayServer("PC", 0x3366CC, "paired-pc", KEY))
        {
            SAActivityDisplay activity = Robolectric.buildActivity(SAActivityDisplay.class, displayIntent(KEY)).setup().get();
            await(() -> activity.GetFstm().GetCurrentState() == SAFstm.SA_FSTM_STATE.SA_FSTM_STATE_CONNECTED_DISPLAY_ON);
            // The input filter is driven directly, receiving each new text the way filter() would
            // get it from a keyboard.
            SAInputOskFilter keyboard = new SAInputOskFilter(activity);
            keyboard.SetActive(true);
            // "hello" typed letter by letter, then a suggestion " world" and one more letter: 5 + 6 + 1 keys
            for (String text : new String[] {"h", "he", "hel", "hell", "hello", " world", "worlds"})
                keyboard.filter(text, 0, text.length(), null, 0, 0);
            // The count must equal exactly 12; a thirteenth keyboard header would skip past the
            // target and the wait would time out.
            await(() -> 12 == server.received.stream().filter(type -> type == CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_KEYBOARD).count());
            activity._sendMessage(SAFstm.SA_FSTM_EVENT.SA_FSTM_EVENT_MENU_DISCONNECT_SERVER.ordinal(), null);
            await(activity::isFinishing);
        }
    }

    @Test
    public void anAddressBoxHoldingASpaceKeepsTheAddDialogOpen()
    {
        ActivityController<SAActivityConnect> connect = Robolectric.buildActivity(SAActivityConnect.class).setup();
        connect.get().findViewById(SASettings.getInstance().IsDiscoveryEnabled() ? R.id.btnHeaderAddIp : R.id.buttonCDSDiscoveryOff).performClick();
        // The add dialog is the latest dialog shown after the click.
        Dialog add = ShadowDialog.getLatestDialog();
        EditText octet = add.findViewById(R.id.etIp1);
        // A leading space in the first octet box must neither close the dialog nor be removed from
        // the text.
        octet.setText(" 12");
        assertTrue(add.isShowing());
        assertEquals(" 12", octet.getText().toString());
        connect.pause().stop().destroy();
    }

    @Test
    public void theDisplayListEndsDiscoveryWhenItWasTurnedOffInTheSettings()
    {
        // Threads alive before the activity starts are recorded, so only threads started
        // afterwards are inspected.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<SAActivityConnect> connect = Robolectric.buildActivity(SAActivityConnect.class).create();
        // Discovery is turned on between create and start, then off during the pause, so the
        // second resume sees it off. After destroy, no thread newer than the snapshot may still
        // have PSThreadTaskLoop on its stack.
        SASettings.getInstance().EnableDiscovery(true);
        connect.start().resume().pause();
        // the user turns discovery off in the settings screen and comes back
        SASettings.getInstance().EnableDiscovery(false);
        connect.resume().pause().stop().destroy();
        Thread.getAllStackTraces().forEach((thread, stack) -> assertTrue(before.contains(thread)
                || Arrays.stream(stack).noneMatch(frame -> frame.getClassName().equals(PSThreadTaskLoop.class.getName()))));
    }

    /** The loop thread started since before, once it is in the given state. */
    private static Thread loopThread(Set<Thread> before, Thread.State state)
    {
        // A one-element array lets the lambda hand the thread out. The assignment inside the
        // condition is always true and stores each candidate before its stack is checked. Because
        // anyMatch stops at the first full match, the last thread stored is the one that matched.
        Thread[] found = new Thread[1];
        await(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(entry -> !before.contains(entry.getKey())
                && entry.getKey().getState() == state && null != (found[0] = entry.getKey())
                && Arrays.stream(entry.getValue()).anyMatch(frame -> frame.getClassName().equals(PSThreadTaskLoop.class.getName()))));
        return found[0];
    }

    private static void assertEnds(Thread thread) throws InterruptedException
    {
        // Waits up to 5 s for the thread to end; the assertion then fails if the thread is still
        // running.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aSuspendedLoopAskedToExitEnds() throws Exception
    {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AtomicBoolean exit = new AtomicBoolean();
        PSThreadTaskLoop loop = new PSThreadTaskLoop();
        // OnExecute keeps returning true until the task's RequestExit sets the flag.
        loop.Start(new PSTaskAsyncLooped()
        {
            public boolean OnEntry() { return true; }
            public boolean OnExecute() { return !exit.get(); }
            public void RequestExit() { exit.set(true); }
            public void OnExit() { }
        });
        // While suspended, the worker must show up in WAITING, and the exit request must then let
        // it end.
        loop.Suspend();
        Thread worker = loopThread(before, Thread.State.WAITING);
        loop.RequestExit();
        assertEnds(worker);
    }

    @Test
    public void theConnectionWatcherAskedToExitFromAnotherThreadEndsAndLeavesThatThreadAlone() throws Exception
    {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PSThreadTaskLoop loop = new PSThreadTaskLoop();
        // The watcher must show up in TIMED_WAITING, and the exit request is made from the test
        // thread.
        loop.Start(new SATaskLoopedNetConnectionWatcher(60000, 120000, null));
        Thread watcher = loopThread(before, Thread.State.TIMED_WAITING);
        loop.RequestExit();
        // Thread.interrupted() also clears the flag; false here means the exit request left the
        // calling thread uninterrupted.
        assertFalse(Thread.interrupted());
        assertEnds(watcher);
    }

    @Test
    public void theExtendedScreenNotificationOpensTheViewerWithItsBannerAndItCloses()
    {
        // The service gets the same display intent, and the viewer is then opened with the intent
        // saved in its foreground notification's content PendingIntent.
        NotificationService service = Robolectric.buildService(NotificationService.class, displayIntent(KEY)).create().startCommand(0, 1).get();
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        ActivityController<com.lenovo.hec.companionapp.DisplayActivity> viewer =
                Robolectric.buildActivity(com.lenovo.hec.companionapp.DisplayActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the display layout must have a height, and the info text in the latest
        // popup must hold exactly one image span.
        assertTrue(viewer.get().findViewById(R.id.rlDisplay).getHeight() > 0);
        TextView info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.lenovo.hec.companionapp.R.id.tv_stop_extend_info);
        assertEquals(1, ((Spanned) info.getText()).getSpans(0, info.length(), ImageSpan.class).length);

        // finish is called before the lifecycle is run down, so the controller destroys an
        // activity that is already finishing.
        viewer.get().finish();
        viewer.pause().stop().destroy();
    }
}
