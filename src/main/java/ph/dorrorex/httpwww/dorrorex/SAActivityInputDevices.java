/*
 * Builds the device list once in onCreate, from the devices present at that moment, and shows the
 * names in a plain ListView. The list is not updated while the activity is open.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.os.Bundle;
import android.view.InputDevice;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/** Lists the input devices of the phone that can drive the remote display. */
public class SAActivityInputDevices extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        List<String> devices = new ArrayList<>();
        for (int id : InputDevice.getDeviceIds())
        {
            // getDevice can return null when a device goes away between getDeviceIds and this
            // call; such devices are skipped.
            InputDevice device = InputDevice.getDevice(id);
            // Virtual devices are left out. Devices with the same name each get their own row.
            if (null != device && !device.isVirtual()) devices.add(device.getName());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, devices));
        setContentView(listView);
    }
}
