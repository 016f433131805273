/*
 * Test screen that builds a CloudDriveManager with an authentication provider and wires the start
 * and stop buttons to that manager. On creation it also opens the system settings page for
 * all-files access if the app is not yet an external storage manager. onDestroy stops the manager,
 * so leaving the screen ends a running instance.
 */
package com.motorola.mobiledesktop.drive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.motorola.clouddrive.server.CloudDriveManager;
import com.motorola.clouddrive.server.DriveAuthenticationProvider;
import com.motorola.readyfor.plugin.appstreaming.R;

public class TestDriveActivity extends AppCompatActivity {
    /**
     * approve returns false unconditionally, so every token passed to it is rejected.
     */
    private DriveAuthenticationProvider authProvider = new DriveAuthenticationProvider() {
        @Override
        public boolean approve(String token) {
            return false;
        }
    };
    CloudDriveManager driveManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_drive);

        // Created before the click listeners so that both buttons and onDestroy act on this one
        // instance.
        driveManager = new CloudDriveManager(this, authProvider);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                driveManager.start(null, 61031);
            }
        });
        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                driveManager.stop();
            }
        });

        // The check runs on every onCreate, so a recreated activity opens the settings page again
        // while access is still missing.
        if (!hasAllFilesAccess()) {
            requestAllFilesAccess();
        }
    }

    @Override
    protected void onDestroy() {
        driveManager.stop();
        super.onDestroy();
    }

    private boolean hasAllFilesAccess(){
        return Environment.isExternalStorageManager();
    }

    private void requestAllFilesAccess(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        startActivity(intent);
    }
}
