/*
 * Checks that StoreUnit keeps, replaces and deletes values by key, for both serialized objects and
 * bitmaps, and that Database answers a lookup in a table that does not exist. Before each test the
 * Database singleton field is cleared and CHInit is given the Robolectric application, so the
 * StoreUnit calls in every test start from the same setup.
 */
package com.syvovio.chuser.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.syvovio.chuser.init.CHInit;
import com.syvovio.chuser.user.UserToken;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreUnitTest {

    @Before
    public void freshDatabase() throws Exception {
        // The private static field is cleared by reflection, so no Database instance made in an
        // earlier test is reused through it; the name must match the field in Database exactly, or
        // getDeclaredField throws and every test fails.
        Field db = Database.class.getDeclaredField("singltonDb");
        db.setAccessible(true);
        db.set(null, null);
        // CHInit gets the Robolectric application as its context before any StoreUnit call in the
        // test runs.
        CHInit.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsReplacesAndDeletesObjectByKey() {
        assertNull(StoreUnit.getObject("token", UserToken.class));
        assertTrue(StoreUnit.putObject("token", UserToken.class, new UserToken("t1", "alice", "pw")));
        assertTrue(StoreUnit.putObject("token", UserToken.class, new UserToken("t2", "alice", "pw")));
        assertTrue(StoreUnit.putObject("other", UserToken.class, new UserToken("t3", "bob", "pw")));

        UserToken kept = (UserToken) StoreUnit.getObject("token", UserToken.class);
        assertEquals("t2", kept.getToken());
        assertEquals("alice", kept.getUserName());

        assertTrue(StoreUnit.delObj("token"));
        assertNull(StoreUnit.getObject("token", UserToken.class));
        assertEquals("t3", ((UserToken) StoreUnit.getObject("other", UserToken.class)).getToken());
        // Deleting with an empty key reports false.
        assertFalse(StoreUnit.delObj(""));
    }

    @Test
    public void lookupInMissingTableFindsNothing() {
        // A lookup against a table that was never created answers false instead of throwing.
        assertFalse(Database.getInstance(RuntimeEnvironment.getApplication()).checkIsExist("token", "missing", 0));
    }

    @Test
    public void keepsAndDeletesBitmapByKey() {
        assertNull(StoreUnit.getBitmap("icon"));
        // Width and height differ (12 by 7), so a bitmap that comes back with its sides swapped
        // fails the checks below.
        assertTrue(StoreUnit.putBitmap("icon", Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888)));

        Bitmap kept = StoreUnit.getBitmap("icon");
        assertEquals(12, kept.getWidth());
        assertEquals(7, kept.getHeight());

        assertTrue(StoreUnit.delBm("icon"));
        assertNull(StoreUnit.getBitmap("icon"));
    }
}
