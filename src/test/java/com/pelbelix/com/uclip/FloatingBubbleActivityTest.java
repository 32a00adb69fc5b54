/*
 * Robolectric smoke test: the bubble activity gets through its full startup with its action bar
 * showing, and its layout holds both the bubble button and the clip list.
 */
package com.pelbelix.com.uclip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleActivityTest {

    @Test
    public void opensWithItsActionBarOverTheBubbleLayout() {
        // setupActivity drives create, start and resume, so the views are inflated before they are
        // looked up.
        FloatingBubbleActivity activity = Robolectric.setupActivity(FloatingBubbleActivity.class);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.findViewById(R.id.myfacebutton));
        assertNotNull(activity.findViewById(R.id.mylist));
    }
}
