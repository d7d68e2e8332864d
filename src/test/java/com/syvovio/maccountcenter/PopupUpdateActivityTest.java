/*
 * Opens PopupUpdateActivity with the four intent extras that describe an update and checks what it
 * shows and what it starts. Pressing the update button must start a package-install view of the
 * downloaded file and finish the popup; empty remarks must hide the remarks view.
 */
package com.syvovio.maccountcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupUpdateActivityTest {

    private PopupUpdateActivity open(String remarks) {
        Intent intent = new Intent()
                .putExtra(PopupUpdateActivity.VER_CODE_ONSERVER, "2.1")
                .putExtra(PopupUpdateActivity.CURRENT_VER_CODE_STR, "1.0")
                .putExtra(PopupUpdateActivity.REMARKS, remarks)
                .putExtra(PopupUpdateActivity.FILE_DOWNLOADED_PATH, "/data/update/abc.apk");
        // setup runs the activity through create, start and resume, so its views are filled before
        // the test reads them.
        return Robolectric.buildActivity(PopupUpdateActivity.class, intent).setup().get();
    }

    @Test
    public void showsVersionsAndInstallsOnUpdateNow() {
        PopupUpdateActivity activity = open("faster login");
        // Each label puts fixed text in front of the version taken from the extras.
        assertEquals("新的版本: 2.1", ((TextView) activity.findViewById(R.id.msg_new_ver)).getText().toString());
        assertEquals("当前版本: 1.0", ((TextView) activity.findViewById(R.id.msg_old_ver)).getText().toString());
        TextView remarks = activity.findViewById(R.id.msg_new_ver_remarks);
        assertEquals("faster login", remarks.getText().toString());
        assertEquals(View.VISIBLE, remarks.getVisibility());

        // The click must start the install intent and finish the popup; both are checked below.
        activity.findViewById(R.id.update_now).performClick();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File("/data/update/abc.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hidesEmptyRemarks() {
        PopupUpdateActivity activity = open("");
        // Empty remarks must remove the view from the layout (GONE), not just leave it blank
        // (INVISIBLE).
        assertEquals(View.GONE, activity.findViewById(R.id.msg_new_ver_remarks).getVisibility());
    }
}
