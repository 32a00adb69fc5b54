/*
 * Shows a toggle and a status image for the clipboard bubble service, and starts or stops the
 * service. The displayed state comes from the service's static running flag, read in onCreate and
 * again in onResume, so a stop made from the bubble shows when the screen returns. Starting goes
 * through an overlay-permission check: without the permission the user is sent to the system
 * settings screen, and onActivityResult starts the service if it was granted there.
 */
package com.pelbelix.com.uclip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class MainActivity extends Activity {
    /**
     * Matched in onActivityResult to recognise the return from the overlay settings screen.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    ToggleButton mytoggle;
    ImageView statusimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusimage = (ImageView) findViewById(R.id.imageView);

        mytoggle = (ToggleButton) findViewById(R.id.toggleButton);

        if (FloatingFaceBubbleService.serviceRunning) {
            statusimage.setImageResource(R.drawable.fullvector);
            mytoggle.setChecked(true);

        } else {
            statusimage.setImageResource(R.drawable.fullstopped);
            mytoggle.setChecked(false);
        }

        mytoggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle has already flipped when onClick runs, so the text "ON" means the
                // user just switched it on.
                if (mytoggle.getText().equals("ON")) {

                    startServiceWithOverlayPermission();
                } else {
                    statusimage.setImageResource(R.drawable.fullstopped);
                    processStopService(FloatingFaceBubbleService.TAG);

                }

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        if (FloatingFaceBubbleService.serviceRunning) {
            statusimage.setImageResource(R.drawable.fullvector);
            mytoggle.setChecked(true);

        } else {
            statusimage.setImageResource(R.drawable.fullstopped);
            mytoggle.setChecked(false);
        }


    }

    public void startServiceWithOverlayPermission() {
        // The service's overlay window needs permission to draw over other apps.
        if (!Settings.canDrawOverlays(this)) {
            // ask for setting
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        } else {

            // permission already granted run app
            statusimage.setImageResource(R.drawable.fullvector);
            processStartService(FloatingFaceBubbleService.TAG);
        }
    }

    private void processStartService(String tag) {
        Intent intent = new Intent(getApplicationContext(), FloatingFaceBubbleService.class);
        // The tag is added only as a category; the explicit class selects the service, and
        // onStartCommand ignores the intent.
        intent.addCategory(tag);
        startService(intent);
    }

    private void processStopService(String tag) {
        Intent intent = new Intent(getApplicationContext(), FloatingFaceBubbleService.class);
        intent.addCategory(tag);
        // Stopping leads to the service's onDestroy, which clears its running flag.
        stopService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {

            // If the user returns without granting the permission, nothing is started.
            if (Settings.canDrawOverlays(this)) {
                statusimage.setImageResource(R.drawable.fullvector);
                startService(new Intent(MainActivity.this, FloatingFaceBubbleService.class));
            }
        }
    }


}
