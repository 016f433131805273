/*
 * Drives a virtual mouse through a hardware input service. It opens a device handle, declares
 * which key and relative-axis events the device emits, creates the device, and then sends button,
 * motion and wheel events as batches that each end in a sync event. The service is connected
 * lazily on first open. The fd handle is the shared state every public action checks: -1 means no
 * device, so actions log and return until createInputDevice succeeds, and destroyInputDevice
 * returns to that state. Remote errors are printed or swallowed, never thrown.
 */
package app.input;

import android.content.Context;
import android.os.IHwBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import motorola.hardware.input.V1_0.EventType;
import motorola.hardware.input.V1_0.IClientToken;
import motorola.hardware.input.V1_0.IMotInput;
import motorola.hardware.input.V1_0.InputEvent;
import motorola.hardware.input.V1_0.InputId;
import motorola.hardware.input.V1_0.InputSetup;

public class TrackPadInputManager {

    /**
     * Device handle returned by deviceOpen; -1 while no device is open.
     */
    private int fd = -1;
    private IMotInput inputService;

    /**
     * Token passed to deviceOpen to identify this client; it implements no methods.
     */
    private IClientToken clientToken = new IClientToken.Stub() {

    };

    private IHwBinder.DeathRecipient deathRecipient = new IHwBinder.DeathRecipient() {
        @Override
        public void serviceDied(long cookie) {
        }
    };

    public TrackPadInputManager(Context context) {

    }

    /**
     * Connects only once. If linkToDeath throws after getService succeeds, inputService stays set
     * and is still used.
     */
    private void connectService() {
        if (inputService == null) {
            try {
                inputService = IMotInput.getService(true);
                inputService.linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service's handle, or -1 when the service is unavailable or the call fails;
     * createInputDevice treats -1 as failure.
     */
    private int openDevice() {
        connectService();
        if (inputService != null) {
            try {
                return inputService.deviceOpen(clientToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    public void createInputDevice() {
        fd = openDevice();
        if (fd == -1) {
            Log.e("ExtendInputManager", "createInputDevice failed");
            return;
        }

        InputSetup inputSetup = new InputSetup();
        InputId inputId = new InputId();
        inputId.busType = 3;
        inputId.vendor = (short)0x9527;
        inputId.product = 0x1122;
        inputSetup.inputId = inputId;
        String name = "track pad mouse";
        // The name bytes are copied into the setup's fixed name array. The 15-byte name must fit
        // in that array, or the copy throws.
        byte[] nameBytes = name.getBytes();

        for(int i = 0, len = nameBytes.length; i < len; i++) {
            inputSetup.name[i] = nameBytes[i];
        }

        // EV_KEY: BTN_LEFT, BTN_LEFT, BTN_RIGHT, BTN_MIDDLE
        enableEvents(fd, EventType.EV_KEY, new short[] {272, 272, 273, 274});
        // EV_REL: REL_X, REL_Y, REL_WHEEL
        enableEvents(fd, EventType.EV_REL, new short[] {0, 1, 8});
        // Create runs after both enableEvents calls, and the codes enabled there are the only key
        // and relative events the device declares.
        createDevice(fd, inputSetup);
    }

    public void destroyInputDevice() {
        // With no open handle there is nothing to close, so only the warning is logged and fd
        // stays -1.
        if (fd != -1) {
            closeDevice(fd);
            fd = -1;
        } else {
            Log.w("ExtendInputManager", "destoryInputDevice fd is -1");
        }
    }

    public void leftClick() {
        if (fd == -1) {
            Log.e("ExtendInputManager", "handleMouseLeftClicked mFd is -1");
            return;
        }

        // Sends a press (1) and then a release (0), each as its own batch with a sync event.
        sendButton((short) 272, 1);
        sendButton((short) 272, 0);
    }

    public void holdLeftButton() {
        if (fd == -1) {
            Log.e("ExtendInputManager", "handleMousePressAndHold mFd is -1");
            return;
        }

        Log.i("ExtendInputManager", "handleMousePressAndHold");
        // This only presses; the button stays down until releaseLeftButton sends the release, so
        // moveMouse calls in between produce a drag.
        sendButton((short) 272, 1);
    }

    public void releaseLeftButton() {
        if (fd == -1) {
            Log.e("ExtendInputManager", "handleMousePressUp mFd is -1");
            return;
        }

        Log.i("ExtendInputManager", "handleMousePressAndHold press up");
        sendButton((short) 272, 0);
    }

    public void rightClick() {
        if (fd == -1) {
            Log.e("ExtendInputManager", "handleMouseRightClicked mFd is -1");
            return;
        }

        sendButton((short) 273, 1);
        sendButton((short) 273, 0);
    }

    /**
     * dx and dy are relative offsets sent in one batch, so they report a single movement. For
     * example, (5, -3) sends REL_X 5 and REL_Y -3, then one sync.
     */
    public void moveMouse(int dx, int dy) {
        if (fd == -1) {
            Log.e("ExtendInputManager", "mouseMoving mFd is -1");
            return;
        }

        // relative X/Y motion followed by a sync event
        InputEvent[] events = new InputEvent[3];
        events[0] = new InputEvent();
        events[0].type = EventType.EV_REL;
        events[0].code = 0;
        events[0].value = dx;

        events[1] = new InputEvent();
        events[1].type = EventType.EV_REL;
        events[1].code = 1;
        events[1].value = dy;

        events[2] = new InputEvent();
        events[2].type = EventType.EV_SYN;
        events[2].code = 0;
        events[2].value = 0;

        emitEvents(fd, events);
    }

    /**
     * Uses the fd field; every caller checks it for -1 first.
     */
    private void sendButton(short code, int val) {
        // key event followed by a sync event
        InputEvent[] events = new InputEvent[2];
        events[0] = new InputEvent();
        events[0].type = EventType.EV_KEY;
        events[0].code = code;
        events[0].value = val;

        events[1] = new InputEvent();
        events[1].type = EventType.EV_SYN;
        events[1].code = 0;
        events[1].value = 0;

        emitEvents(fd, events);
    }

    public void scroll(boolean down) {
        if (fd == -1) {
            Log.e("ExtendInputManager", "handleScroll mFd is -1");
            return;
        }

        // Scrolling down sends a wheel value of -1 and scrolling up sends +1, one notch per call.
        int val = down ? -1 : 1;

        // wheel event followed by a sync event
        InputEvent[] events = new InputEvent[2];
        events[0] = new InputEvent();
        events[0].type = EventType.EV_REL;
        events[0].code = 8;
        events[0].value = val;

        events[1] = new InputEvent();
        events[1].type = EventType.EV_SYN;
        events[1].code = 0;
        events[1].value = 0;

        emitEvents(fd, events);
    }

    /**
     * Any exception from deviceClose is ignored, so destroyInputDevice still resets fd afterwards.
     */
    private void closeDevice(int fd) {
        if (inputService != null) {
            try {
                inputService.deviceClose(fd);
            } catch (Exception e) {

            }
        }
    }

    private void enableEvents(int fd, short type, short[] codes) {
        if (inputService != null) {
            try {
                // The service takes a list, so the short codes are boxed into an ArrayList in
                // their given order.
                ArrayList<Short> list = new ArrayList<Short>();
                for(int i = 0; i < codes.length; i++) {
                    list.add(codes[i]);
                }
                inputService.enable(fd, type, list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void createDevice(int fd, InputSetup setup) {
        // Does nothing without a service connection; remote failures are only printed.
        if (inputService != null) {
            try {
                inputService.create(fd, setup);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void emitEvents(int fd, InputEvent[] events) {
        if (inputService != null) {
            try {
                // Events keep their array order, so the sync event stays last in the list.
                ArrayList<InputEvent> list = new ArrayList<InputEvent>();
                for(int i = 0; i < events.length; i++) {
                    list.add(events[i]);
                }
                inputService.emit(fd, list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
