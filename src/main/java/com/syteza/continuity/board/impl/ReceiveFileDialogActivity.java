/*
 * Shows an incoming-file prompt as an activity. The intent supplies a title, the sending device
 * and the notify event, and the device's platform picks an icon. Accepting or refusing cancels the
 * notification and asks AppSDKHelper for a string for the event. It then broadcasts an accept or
 * refuse action within this package carrying the event and that string, and closes. A receiver
 * registered while started listens for a dismiss action, so other code can close the prompt.
 */
package com.syteza.continuity.board.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lenovo.freedrop.notification.NotificationHelper;
import com.lenovo.hec.companionapp.R;
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2;

public class ReceiveFileDialogActivity extends AppCompatActivity {
    private DialogBroadcastReceiver dialogBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_file_dialog);
        String title = getIntent().getStringExtra("title");
        DeviceDiscoveryResultV2 device = getIntent().getParcelableExtra("device");
        TextView titleTxt = (TextView) findViewById(R.id.receive_file_title_text);
        ImageView sendType = (ImageView) findViewById(R.id.iv_send_type);
        titleTxt.setText(title);
        // Without a device extra, the icon is left as the layout sets it.
        if (device != null) {
            // Phones and tablets get their own icons. Desktops, laptops and any other platform
            // share the computer icon.
            switch (device.getPlatform()) {
                case Mobile:
                    sendType.setImageResource(com.lenovo.freedrop.R.drawable.freedrop_confirm_phone);
                    break;
                case Tablet:
                    sendType.setImageResource(com.lenovo.freedrop.R.drawable.freedrop_confirm_pad);
                    break;
                case Desktop:
                case Laptop:
                    sendType.setImageResource(com.lenovo.freedrop.R.drawable.freedrop_confirm_pc);
                    break;
                default:
                    sendType.setImageResource(com.lenovo.freedrop.R.drawable.freedrop_confirm_pc);
                    break;
            }
        }
        // Read once here and captured by both click handlers, so both send the same event.
        final NotifyEvent notifyEvent = (NotifyEvent) getIntent().getParcelableExtra("notifyEvent");
        TextView refuseTxt = (TextView) findViewById(R.id.receive_file_refuse_text);
        TextView acceptTxt = (TextView) findViewById(R.id.receive_file_accept_text);
        refuseTxt.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                NotificationHelper.getInstance(ReceiveFileDialogActivity.this).cancelNotification();
                Intent intent = new Intent("com.lenovo.hec.companionapp.refuseFile");
                // Setting the package limits delivery of the broadcast, with its event and context
                // string, to receivers in this app.
                intent.setPackage(ReceiveFileDialogActivity.this.getPackageName());
                intent.putExtra("notifyEvent", notifyEvent);
                // The string is fetched when the user clicks, not when the screen opens, and
                // travels with the broadcast under "notifyContext".
                String notifyContext = AppSDKHelper.getInstance().notify(notifyEvent);
                intent.putExtra("notifyContext", notifyContext);
                ReceiveFileDialogActivity.this.sendBroadcast(intent);
                Log.e("TAG", "refuse");
                ReceiveFileDialogActivity.this.finish();
            }
        });
        acceptTxt.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                NotificationHelper.getInstance(ReceiveFileDialogActivity.this).cancelNotification();
                Intent intent = new Intent("com.lenovo.hec.companionapp.acceptFile");
                intent.setPackage(ReceiveFileDialogActivity.this.getPackageName());
                intent.putExtra("notifyEvent", notifyEvent);
                // Same steps as refuse, differing only in the broadcast action.
                String notifyContext = AppSDKHelper.getInstance().notify(notifyEvent);
                intent.putExtra("notifyContext", notifyContext);
                ReceiveFileDialogActivity.this.sendBroadcast(intent);
                Log.e("TAG", "accept");
                ReceiveFileDialogActivity.this.finish();
            }
        });
        // The receiver is created once here and registered in onStart.
        this.dialogBroadcastReceiver = new DialogBroadcastReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.hec.companionapp.dismissDialogAction");
        // Not exported, so broadcasts from other apps cannot trigger the dismiss.
        ContextCompat.registerReceiver(this, this.dialogBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the dismiss receiver that onStart added.
        unregisterReceiver(this.dialogBroadcastReceiver);
    }

    class DialogBroadcastReceiver extends BroadcastReceiver {
        DialogBroadcastReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Finishes the activity without sending any accept or refuse broadcast, leaving the
            // transfer unanswered from this screen.
            if ("com.lenovo.hec.companionapp.dismissDialogAction".equals(intent.getAction())) {
                ReceiveFileDialogActivity.this.finish();
            }
        }
    }
}
