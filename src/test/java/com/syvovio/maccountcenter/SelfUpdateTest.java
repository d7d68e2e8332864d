package com.syvovio.maccountcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvovio.chuser.init.CHUserService;
import com.syvovio.maccountcenter.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import usercenter.UserCenterStandIn;

/** The self-update that CHUserService starts, against the stand-in publishing an APK. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UserCenterStandIn server;
    private byte[] apk = new byte[200 * 1024];
    private File published;
    private String md5;
    private File downloaded;

    @Before
    public void publishApk() throws Exception {
        // A fixed seed makes the APK bytes, and so its MD5 and file name, the same on every run.
        new Random(7).nextBytes(apk);
        published = folder.newFile("app.apk");
        write(published, apk);
        md5 = Util.getMd5OfFile(published.getPath());
        // The update is expected to save the APK under the app's files dir, named after its MD5,
        // so a test can place a partial or wrong file there before runUpdate.
        downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "ch_acc_center_self_update/" + md5 + ".apk");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** Starts the service, lets its 3 s pass and waits until the update thread sleeps again. */
    private Intent runUpdate(String versionOnServer) throws Exception {
        server = new UserCenterStandIn(published, versionOnServer, "2", "faster login");
        Robolectric.buildService(CHUserService.class).create();
        // The main looper is paused under Robolectric, so its clock has to be moved forward for
        // the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The update thread is a private field of AccountApplication, read by reflection so the
        // test can watch its state.
        Field field = AccountApplication.class.getDeclaredField("updateThread");
        field.setAccessible(true);
        Thread update = (Thread) field.get(RuntimeEnvironment.getApplication());
        long deadline = System.currentTimeMillis() + 20000;
        // TIMED_WAITING is taken as the sign that the thread has finished one pass and is
        // sleeping; the loop checks every 5 ms and gives up after 20 s.
        while (update.getState() != Thread.State.TIMED_WAITING) {
            if (System.currentTimeMillis() > deadline) {
                fail("the update did not finish");
            }
            Thread.sleep(5);
        }
        // The popup is started through a message posted to the main looper, so it is run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when no activity was started, which is what the tests for versions that are
        // not newer expect.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newerVersionIsDownloadedAndOffered() throws Exception {
        Intent popup = runUpdate("1.1");
        assertEquals(md5, Util.getMd5OfFile(downloaded.getPath()));
        assertEquals(PopupUpdateActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("1.1", popup.getStringExtra(PopupUpdateActivity.VER_CODE_ONSERVER));
        assertEquals("1.0", popup.getStringExtra(PopupUpdateActivity.CURRENT_VER_CODE_STR));
        assertEquals("faster login", popup.getStringExtra(PopupUpdateActivity.REMARKS));
        assertEquals(downloaded.getPath(), popup.getStringExtra(PopupUpdateActivity.FILE_DOWNLOADED_PATH));
    }

    @Test
    public void sameVersionIsNotDownloaded() throws Exception {
        assertNull(runUpdate("1.0"));
        // Either the download folder was never made or it is empty.
        assertFalse(downloaded.getParentFile().exists() && downloaded.getParentFile().list().length > 0);
    }

    @Test
    public void olderVersionIsNotDownloaded() throws Exception {
        // 0.5 is lower than the installed 1.0 although its second part is higher
        assertNull(runUpdate("0.5"));
        assertFalse(downloaded.getParentFile().exists() && downloaded.getParentFile().list().length > 0);
    }

    @Test
    public void halfDownloadedFileIsResumed() throws Exception {
        // The first half of the real APK is already on disk, so the update has to resume and the
        // result must match the full MD5.
        write(downloaded, Arrays.copyOf(apk, apk.length / 2));
        assertTrue(runUpdate("2.0") != null);
        assertEquals(md5, Util.getMd5OfFile(downloaded.getPath()));
    }

    @Test
    public void fileWithWrongMd5IsDeleted() throws Exception {
        // A half-length file of zeros has the expected name but not the expected content, so it
        // must be deleted and no popup shown.
        write(downloaded, new byte[apk.length / 2]);
        assertNull(runUpdate("2.0"));
        assertFalse(downloaded.exists());
    }
}
