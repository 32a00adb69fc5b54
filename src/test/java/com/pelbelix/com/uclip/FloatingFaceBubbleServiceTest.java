/*
 * Robolectric tests that drive the floating-bubble service through its life. The start helper
 * seeds clips, starts the service and runs the main looper. The other helpers reach into the
 * single overlay window it adds, which holds the bubble, the expandable panel and the list. The
 * rest feed clipboard changes and raw touch events into it, running the looper after each.
 * Together the tests check persistence, clipboard capture, toggling, dragging, long-press
 * stopping, and tapping or holding list rows.
 */
package com.pelbelix.com.uclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingFaceBubbleServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    /**
     * The service keeps its running and expanded flags in statics, which can outlive one test, so
     * each test starts with both cleared.
     */
    @Before
    public void resetStatics() {
        FloatingFaceBubbleService.serviceRunning = false;
        FloatingFaceBubbleService.expandedViewFlag = false;
    }

    /**
     * Clips are written before the service is built so that its startup loads them into the list.
     * Running the looper afterwards lets any work it posted finish before the test inspects views.
     */
    private ServiceController<FloatingFaceBubbleService> start(String... savedClips) {
        for (String clip : savedClips) {
            new DatabaseHandler(context).addClip(clip);
        }
        ServiceController<FloatingFaceBubbleService> controller = Robolectric.buildService(FloatingFaceBubbleService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The bubble, the expanded panel and the list share one window, so the bubble's root view is
     * that window's view.
     */
    private static View bubbleWindow(FloatingFaceBubbleService service) {
        return service.myfacebutton.getRootView();
    }

    private static View expandedView(FloatingFaceBubbleService service) {
        return bubbleWindow(service).findViewById(R.id.expandedview);
    }

    private static ListView list(FloatingFaceBubbleService service) {
        return bubbleWindow(service).findViewById(R.id.mylist);
    }

    /**
     * Copies the adapter's current items out so a whole list can be compared with expected clip
     * order.
     */
    private static List<String> listed(FloatingFaceBubbleService service) {
        ListAdapter adapter = list(service).getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) adapter.getItem(i);
        }
        return Arrays.asList(items);
    }

    /**
     * The shadow window manager lists every view currently added, which shows whether the service
     * added or removed its window.
     */
    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private List<String> stored() {
        return new DatabaseHandler(context).getAllClips();
    }

    /**
     * The looper is run so that the service's clipboard listener has handled the change before the
     * test asserts.
     */
    private void copy(ClipData clip) {
        clipboard.setPrimaryClip(clip);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each event has the same down and event time, and meta state 0. It is recycled after
     * dispatch, and the looper is then run so any reaction posted by the handler has happened.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Ends 2px right of where it starts, so the bubble's long-press check (same x) never matches. */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x + 2, y);
    }

    /**
     * Using the position as a child index holds only while the list is scrolled to the top, which
     * it is for these short lists.
     */
    private static float middleOfRow(ListView list, int position) {
        View row = list.getChildAt(position);
        return (row.getTop() + row.getBottom()) / 2f;
    }

    @Test
    public void startAddsTheBubbleWithTheListHiddenAndListsSavedClips() {
        ServiceController<FloatingFaceBubbleService> controller = start("alpha", "beta");
        FloatingFaceBubbleService service = controller.get();

        assertTrue(FloatingFaceBubbleService.serviceRunning);
        // Exactly one window view exists, and it is the bubble's, so the panel is not a separate
        // window.
        assertEquals(Collections.singletonList(bubbleWindow(service)), windowViews());
        assertEquals(View.GONE, expandedView(service).getVisibility());
        assertEquals(Arrays.asList("alpha", "beta"), listed(service));

        // After destroying and restarting, the same clips appear, read back from the database
        // rather than kept in memory.
        controller.destroy();
        assertEquals(Arrays.asList("alpha", "beta"), listed(start().get()));
    }

    @Test
    public void copyingNewTextSavesItOnceAndIgnoresEmptyOrNonTextClips() {
        FloatingFaceBubbleService service = start().get();

        // The repeated "alpha" is saved once; the empty text and the intent-only clip are skipped,
        // so one row remains in the store and the list.
        copy(ClipData.newPlainText("label", "alpha"));
        copy(ClipData.newPlainText("label", "alpha"));
        copy(ClipData.newPlainText("label", ""));
        copy(ClipData.newIntent("label", new Intent("some.ACTION")));

        assertEquals(Collections.singletonList("alpha"), stored());
        assertEquals(Collections.singletonList("alpha"), listed(service));
    }

    @Test
    public void tappingTheBubbleTogglesTheListAndDraggingMovesIt() throws InterruptedException {
        FloatingFaceBubbleService service = start().get();
        View bubble = service.myfacebutton;

        tap(bubble, 20, 10);
        assertEquals(View.VISIBLE, expandedView(service).getVisibility());
        // Waiting past the long-press timeout shows that elapsed time alone does not stop the
        // service, because the tap's shifted end point avoids the long-press match.
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        tap(bubble, 20, 10);
        assertEquals(View.GONE, expandedView(service).getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // These are the live layout params the window uses, so reading their x and y before and
        // after the drag measures the move.
        WindowManager.LayoutParams window = bubbleWindow(service).getViewRootImpl().mWindowAttributes;
        int x = window.x;
        int y = window.y;
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, 40, 30);
        touch(bubble, MotionEvent.ACTION_MOVE, 60, 50);
        touch(bubble, MotionEvent.ACTION_UP, 60, 50);
        // The finger went from (10,10) to (60,50), a delta of 50 across and 40 down, and the
        // window moved by exactly that. The drag also left the panel closed.
        assertEquals(x + 50, window.x);
        assertEquals(y + 40, window.y);
        assertEquals(View.GONE, expandedView(service).getVisibility());
    }

    @Test
    public void holdingTheBubbleOrTheStopButtonStopsTheServiceWhichThenRemovesTheBubble() throws InterruptedException {
        ServiceController<FloatingFaceBubbleService> controller = start();
        FloatingFaceBubbleService service = controller.get();
        // Down and up at the same point, more than a long-press timeout apart, is the hold that
        // makes the service stop itself.
        touch(service.myfacebutton, MotionEvent.ACTION_DOWN, 10, 10);
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        touch(service.myfacebutton, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Destroying removes the window, shows the stop toast and clears the running flag. The
        // copy afterwards is not stored, so the clipboard listener is gone too.
        controller.destroy();
        assertTrue(windowViews().isEmpty());
        assertEquals("UClip Stopped :-(", ShadowToast.getTextOfLatestToast());
        assertFalse(FloatingFaceBubbleService.serviceRunning);
        copy(ClipData.newPlainText("label", "alpha"));
        assertTrue(stored().isEmpty());

        service = start().get();
        // The stop button clears the running flag right away, before any destroy is driven.
        service.stopbutton.performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(FloatingFaceBubbleService.serviceRunning);
    }

    @Test
    public void tappingAListedClipPutsItOnTheClipboardAndClosesTheList() {
        FloatingFaceBubbleService service = start("alpha", "beta").get();
        tap(service.myfacebutton, 20, 10);
        ListView list = list(service);
        // A tap in the middle of row 1 selects "beta".
        tap(list, 50, middleOfRow(list, 1));
        // Advancing the looper a second lets the list's posted click handling run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Clip Added, Now Paste :-)", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, expandedView(service).getVisibility());
        // Putting a listed clip back on the clipboard adds no duplicate row to the store or the
        // list.
        assertEquals(Arrays.asList("alpha", "beta"), stored());
        assertEquals(Arrays.asList("alpha", "beta"), listed(service));
    }

    @Test
    public void holdingAListedClipDeletesItAndCopiesNothing() {
        FloatingFaceBubbleService service = start("alpha", "beta", "gamma").get();
        // "delta" is captured after startup, so it is appended after the seeded clips.
        copy(ClipData.newPlainText("label", "delta"));
        tap(service.myfacebutton, 20, 10);
        ListView list = list(service);
        float y = middleOfRow(list, 0);
        touch(list, MotionEvent.ACTION_DOWN, 50, y);
        // The clock advances past the tap and long-press timeouts while the finger is still down,
        // so the list's long-press fires before the up.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(list, MotionEvent.ACTION_UP, 50, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Row 0 ("alpha") is gone from both the list and the store. The clipboard still holds
        // "delta", no toast was shown, and the panel stays open.
        assertEquals(Arrays.asList("beta", "gamma", "delta"), listed(service));
        assertEquals(Arrays.asList("beta", "gamma", "delta"), stored());
        assertEquals("delta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, expandedView(service).getVisibility());
    }
}
