package motorola.hardware.input.V1_0;

import android.os.IHwBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor input HAL service motorola.hardware.input@1.0::IMotInput: an in-process
 * service that keeps the virtual input devices its clients open and records the events they emit
 * (the HAL would inject them into the kernel's uinput). {@link IMotInput#getService} reaches it
 * through a Robolectric shadow of HwBinder.getService.
 */
public class MotInputService extends IMotInput.Stub {
    private static MotInputService instance;

    private final Map<Integer, IClientToken> devices = new HashMap<>();
    private final Map<Integer, InputSetup> setups = new HashMap<>();
    private final Map<Integer, List<Short>> enabledCodes = new HashMap<>();
    private final List<InputEvent> events = new ArrayList<>();
    private int nextId = 1;

    public static synchronized MotInputService getInstance() {
        if (instance == null) {
            instance = new MotInputService();
        }
        return instance;
    }

    /** The binder the service manager hands out for {@code interfaceName}, or null for other HALs. */
    public static IHwBinder lookup(String interfaceName) {
        return IMotInput.kInterfaceName.equals(interfaceName) ? getInstance() : null;
    }

    @Override
    public synchronized int deviceOpen(IClientToken token) {
        int id = nextId++;
        devices.put(id, token);
        return id;
    }

    @Override
    public synchronized boolean deviceClose(int deviceId) {
        setups.remove(deviceId);
        enabledCodes.remove(deviceId);
        return devices.remove(deviceId) != null;
    }

    @Override
    public synchronized boolean enable(int id, short type, ArrayList<Short> codes) {
        if (!devices.containsKey(id)) {
            return false;
        }
        List<Short> list = enabledCodes.computeIfAbsent(id, k -> new ArrayList<>());
        list.add(type);
        if (codes != null) {
            list.addAll(codes);
        }
        return true;
    }

    @Override
    public synchronized boolean create(int id, InputSetup setup) {
        if (!devices.containsKey(id)) {
            return false;
        }
        setups.put(id, setup);
        return true;
    }

    @Override
    public synchronized boolean emit(int id, ArrayList<InputEvent> list) {
        if (!setups.containsKey(id) || list == null) {
            return false;
        }
        events.addAll(list);
        return true;
    }

    public synchronized InputSetup getSetup(int id) {
        return setups.get(id);
    }

    public synchronized List<InputEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
