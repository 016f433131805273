/*
 * Shows the bundled ThirdPartyNotice.md asset as plain text. When the close icon is tapped, the
 * screen finishes and then starts the floating panel service with source "thirdPartyNotice".
 */
package com.syteza.continuity.board;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FSThirdPartyNoticeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fs_third_party_notice);
        StringBuilder stringBuilder = new StringBuilder();

        TextView noticeTextView = findViewById(R.id.third_party_notice_textview);
        try {

            // Reads the asset in 1024-char chunks until read returns -1. The stream is decoded
            // with the platform default charset. On IOException, whatever text was gathered so far
            // is still shown.
            InputStream inputStream = getResources().getAssets().open("ThirdPartyNotice.md");
            InputStreamReader reader = new InputStreamReader(inputStream);
            char readBuffer[] = new char[1024];
            int bytesRead = reader.read(readBuffer);
            while (bytesRead > 0) {
                stringBuilder.append(readBuffer, 0, bytesRead);
                bytesRead = reader.read(readBuffer);
            }

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The text is set even when the asset failed to open, which leaves the view empty in that
        // case.
        noticeTextView.setText(stringBuilder.toString());
        ImageView closeIv = findViewById(R.id.third_party_close_iv);
        closeIv.setOnClickListener((v)->{
            finish();
            // The Handler is created on the main thread, so the service start is posted there 100
            // ms after finish. The notification flag is copied from the launching intent, and the
            // login flag is always false.
            new Handler().postDelayed(() -> startService(
                    PanelWindowService.getPanelServiceIntent(
                            this, getIntent().getBooleanExtra("IS_NOTIFICATION_OPEN", false), "thirdPartyNotice", false
                    )
            ), 100);
        });
    }
}
