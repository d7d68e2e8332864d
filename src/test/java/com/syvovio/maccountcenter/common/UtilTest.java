/*
 * Exercises the static helpers in Util and the async JsonConn against Robolectric and small local
 * HTTP servers. The tests cover QR bitmaps, input filters, date and phone checks, error-code
 * groups, MD5 and file helpers, dialog text size, GET and POST requests, the download helpers and
 * toasts from a worker thread. The HTTP tests start a JDK HttpServer on a free port and stop it in
 * finally; await turns JsonConn's callback into a blocking result.
 */
package com.syvovio.maccountcenter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannedString;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvovio.maccountcenter.AccountApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createsQrCodeBitmap() {
        Bitmap qr = Util.CreateQrCode("http://accounts.example/u/42", 200);
        assertEquals(200, qr.getWidth());
        assertEquals(200, qr.getHeight());
        // The corner is the white margin, and a scan along the diagonal must find at least one
        // black module.
        assertEquals(Color.WHITE, qr.getPixel(0, 0));
        boolean hasBlack = false;
        for (int i = 0; i < 200 && !hasBlack; i++) {
            hasBlack = qr.getPixel(i, i) == Color.BLACK;
        }
        assertTrue(hasBlack);

        // A size of 0 falls back to 350 pixels, and empty text gives no bitmap at all.
        assertEquals(350, Util.CreateQrCode("x", 0).getWidth());
        assertNull(Util.CreateQrCode("", 200));
    }

    private static CharSequence type(android.text.InputFilter filter, String text) {
        // Simulates typing text into an empty field at position 0 and returns what the filter lets
        // through.
        return filter.filter(text, 0, text.length(), new SpannedString(""), 0, 0);
    }

    @Test
    public void inputFilters() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        // A Chinese character is dropped and ASCII letters pass unchanged.
        assertEquals("", type(Util.cnFilter(edit), "中"));
        assertEquals("abc", type(Util.cnFilter(edit), "abc"));

        // This filter upper-cases letters it lets through, drops the others, and its answer
        // depends on the field's current text: with "a" already typed, "b" is accepted but "o" is
        // not.
        android.text.InputFilter blood = Util.toUpperCaseFilter(edit);
        assertEquals("AB", type(blood, "ab"));
        assertEquals("", type(blood, "x"));
        edit.setText("a");
        assertEquals("B", type(blood, "b"));
        assertEquals("", type(blood, "o"));

        int before = edit.getFilters().length;
        // appendFilter must keep the existing filters and add the new one at the end.
        Util.appendFilter(edit, blood);
        assertEquals(before + 1, edit.getFilters().length);
        assertEquals(blood, edit.getFilters()[before]);
    }

    @Test
    public void textRules() {
        assertTrue(Util.isCn("ab中"));
        assertFalse(Util.isCn("abc"));

        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 5);
        // Calendar months start at 0, so MARCH gives "03"; the month and day are zero-padded.
        assertEquals("2026-03-05", Util.dateToString(day));
        assertEquals("", Util.dateToString(null));

        assertTrue(Util.isPhoneNumberLegal("13812345678"));
        assertTrue(Util.isPhoneNumberLegal("18812345678"));
        assertTrue(Util.isPhoneNumberLegal("17712345678"));
        // The prefix 12 is rejected, ten digits are rejected, and null answers false instead of
        // throwing.
        assertFalse(Util.isPhoneNumberLegal("12012345678"));
        assertFalse(Util.isPhoneNumberLegal("1381234567"));
        assertFalse(Util.isPhoneNumberLegal(null));
    }

    @Test
    public void errorCodeGroups() {
        // Each helper tests whether a code belongs to its own group: "1016" belongs to the
        // user-info group but "1022" does not.
        assertTrue(Util.isUserinfoErrCode("1016"));
        assertFalse(Util.isUserinfoErrCode("1022"));
        assertTrue(Util.isChangePWDErrcode("1006"));
        assertFalse(Util.isChangePWDErrcode("1005"));
        assertTrue(Util.isSerPhoneErrcode("1033"));
        assertFalse(Util.isSerPhoneErrcode("1034"));
    }

    @Test
    public void md5AndFiles() throws Exception {
        // Both Filer helpers return the File they ensured exists, which lets the calls be chained.
        File dir = Util.Filer.createDirIfNotExists(new File(folder.getRoot(), "updates").getPath());
        File apk = Util.Filer.createFileIfNotExists(new File(dir, "a.apk").getPath());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("abc".getBytes("UTF-8"));
        }
        Util.Filer.createFileIfNotExists(new File(dir, "b.txt").getPath());

        // This is the standard MD5 of "abc", so the helper must hash the raw bytes and print
        // lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMd5OfFile(apk.getPath()));
        assertNull(Util.getMd5OfFile(new File(dir, "missing").getPath()));
        File[] apks = Util.Filer.findFilesEndWith(".apk", dir.getPath());
        assertEquals(1, apks.length);
        assertEquals(apk, apks[0]);
        // A null suffix gives an empty array instead of null.
        assertEquals(0, Util.Filer.findFilesEndWith(null, dir.getPath()).length);
    }

    @Test
    public void dialogFontSizeReachesEveryText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("loading");
        dialog.show();
        Util.setDialogFontSize(dialog, 31);
        TextView message = dialog.findViewById(android.R.id.message);
        // The font size is taken as scaled pixels, so the expected text size is 31 multiplied by
        // the display's scaledDensity.
        assertEquals(31f * activity.getResources().getDisplayMetrics().scaledDensity, message.getTextSize(), 0.01f);
    }

    /**
     * A latch blocks the test thread until the callback fires, with a 10 s limit; the one-element
     * array carries the result out of the lambda.
     */
    private static String await(Consumer<JsonConn.OnJsonComplete> call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] result = new String[1];
        call.accept(str -> {
            result[0] = str;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void jsonConnAsyncGetAndPost() throws Exception {
        // Port 0 picks a free port, and the echo handler replies with method, query and body so
        // that each assertion shows exactly what was sent.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
                    + new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
        JsonConn conn = new JsonConn();
        try {
            // GET keeps the query in the URL and sends no body, hence the trailing space.
            assertEquals("GET json=abc ", await(done -> conn.recvJsonStrByAsyncGet(url + "?json=abc", done)));
            JSONObject param = new JSONObject().put("a", 1);
            // POST sends no query (null) and puts action and the URL-encoded JSON {"a":1} in the
            // body.
            assertEquals("POST null action=query&json=%7B%22a%22%3A1%7D",
                    await(done -> conn.recvJsonStrByAsyncPost("query", param, url, done)));
        } finally {
            echo.stop(0);
        }
        // Nothing listens on port 1, so the failed request reaches the callback as null.
        assertNull(await(done -> new JsonConn().recvJsonStrByAsyncGet("http://127.0.0.1:1/", done)));
    }

    @Test
    public void downloadKeepsOnlyWhatTheServerSends() throws Exception {
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/", ex -> { // ignores Range: always the whole file with 200
            byte[] body = "0123456789".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        whole.start();
        String url = "http://127.0.0.1:" + whole.getAddress().getPort() + "/app.apk";
        Path apk = folder.newFile("app.apk").toPath();
        try {
            Files.write(apk, "an older and longer file".getBytes("UTF-8"));
            // The older, longer file must be replaced, not written over in place, so that only the
            // 10 new bytes remain.
            assertTrue(Util.Download.downloadNotResume(url, apk.toString()));
            assertEquals("0123456789", new String(Files.readAllBytes(apk), "UTF-8"));
            Files.write(apk, "01234".getBytes("UTF-8"));
            // The server ignores the Range request and answers 200 with the whole file, so the 5
            // bytes already there must not be kept in front of it.
            assertTrue(Util.Download.downloadAutoResume(url, apk.toString()));
            assertEquals("0123456789", new String(Files.readAllBytes(apk), "UTF-8"));
        } finally {
            whole.stop(0);
        }
    }

    @Test
    public void toastFromAnotherThread() throws Exception {
        AccountApplication app = (AccountApplication) RuntimeEnvironment.getApplication();
        // toastInThread is called off the main thread; the toast appears only after the main
        // looper has been idled to run what it posted.
        Thread worker = new Thread(() -> app.toastInThread("saved"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
