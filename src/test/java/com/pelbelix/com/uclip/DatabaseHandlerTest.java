/*
 * Robolectric tests for the clip store, run against the application context. They check that an
 * upgrade wipes the saved clips but leaves the table usable. They also check that deleting removes
 * only rows whose text matches exactly, keeping the rest in insertion order.
 */
package com.pelbelix.com.uclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void upgradeDropsTheSavedClips() {
        db.addClip("alpha");
        // After the upgrade, adding "beta" still succeeds, so the table is there again, just
        // empty.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getAllClips().isEmpty());
        db.addClip("beta");
        assertEquals(Arrays.asList("beta"), db.getAllClips());
    }

    @Test
    public void deleteRemovesEveryRowWithExactlyThatText() {
        db.addClip("alpha");
        db.addClip("Alpha");
        db.addClip("beta");
        db.addClip("alpha");
        // "alpha" was added twice. Both copies go, but "Alpha" stays because the match is
        // case-sensitive.
        db.deleteClip("alpha");
        assertEquals(Arrays.asList("Alpha", "beta"), db.getAllClips());
    }
}
