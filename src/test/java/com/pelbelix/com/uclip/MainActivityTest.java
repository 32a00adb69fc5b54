/*
 * Robolectric tests for the launcher screen. The image and toggle mirror the service's static
 * running flag whenever the activity resumes. Switching the toggle on either starts the bubble
 * service or first sends the user to the overlay-permission screen. The result of that screen is
 * judged only by whether the permission is now granted. Switching the toggle off stops the
 * service.
 */
package com.pelbelix.com.uclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tests set the running flag directly to fake service state, so it is cleared before each one.
     */
    @Before
    public void resetStatics() {
        FloatingFaceBubbleService.serviceRunning = false;
        FloatingFaceBubbleService.expandedViewFlag = false;
    }

    /**
     * Resolves the resource id the shown drawable was created from, so it can be compared with
     * R.drawable ids.
     */
    private static int shownImage(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    private static ToggleButton toggle(MainActivity activity) {
        return activity.findViewById(R.id.toggleButton);
    }

    /**
     * The application shadow records every service start and stop the activity requests.
     */
    private static ShadowApplication app(Activity activity) {
        return shadowOf(activity.getApplication());
    }

    @Test
    public void showsTheServiceStateOnOpenAndOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(R.drawable.fullstopped, shownImage(activity));
        assertFalse(toggle(activity).isChecked());

        // The activity re-reads the flag on resume, so a pause and resume refreshes both the image
        // and the toggle.
        FloatingFaceBubbleService.serviceRunning = true;
        controller.pause().resume();
        assertEquals(R.drawable.fullvector, shownImage(activity));
        assertTrue(toggle(activity).isChecked());

        FloatingFaceBubbleService.serviceRunning = false;
        controller.pause().resume();
        assertEquals(R.drawable.fullstopped, shownImage(activity));
        assertFalse(toggle(activity).isChecked());
    }

    @Test
    public void switchingOnWithoutPermissionAsksForItAndStartsOnlyIfGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        toggle(activity).performClick();

        // The request opens the overlay settings for this package with code 1234. No service is
        // started while waiting.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.pelbelix.com.uclip", request.intent.getDataString());
        assertEquals(1234, request.requestCode);
        assertNull(app(activity).getNextStartedService());

        // A result with the permission still denied starts nothing.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(app(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The result code is again RESULT_CANCELED, yet the service starts, because only the
        // granted permission is checked.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FloatingFaceBubbleService.class.getName(),
                app(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.fullvector, shownImage(activity));
    }

    @Test
    public void switchingOnWithPermissionStartsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        toggle(activity).performClick();

        Intent started = app(activity).getNextStartedService();
        assertEquals(FloatingFaceBubbleService.class.getName(), started.getComponent().getClassName());
        // When the permission is already granted, no settings screen is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.drawable.fullvector, shownImage(activity));
    }

    @Test
    public void switchingOffStopsTheService() {
        // With the flag set before setup, the toggle opens checked, so the click switches it off.
        FloatingFaceBubbleService.serviceRunning = true;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        toggle(activity).performClick();

        assertFalse(toggle(activity).isChecked());
        assertEquals(FloatingFaceBubbleService.class.getName(),
                app(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.fullstopped, shownImage(activity));
    }
}
