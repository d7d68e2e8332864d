package com.syvovio.chuser.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.syvovio.chuser.Reply;
import com.syvovio.chuser.ServiceTestBase;
import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.init.CHInit;

import org.junit.Test;

public class AccountTest extends ServiceTestBase {

    /**
     * An 11-digit number starting with 138, a prefix the local phone check accepts (see
     * UtilTest.textRules).
     */
    private static final String PHONE = "13800000001";

    private String smsCode(String phone) throws Exception {
        Reply reply = new Reply();
        service.getsms(PKG, phone, reply);
        assertCode("9000", reply.await());
        return server.lastSms(phone);
    }

    /**
     * Folds the create-Reply, run, await pattern into one call, so each test line reads as a
     * single request and its result.
     */
    private UserData call(Call call) throws Exception {
        Reply reply = new Reply();
        call.run(reply);
        return reply.await();
    }

    /**
     * A private interface is used instead of a java.util.function type because run must be allowed
     * to throw checked exceptions from the service.
     */
    private interface Call {
        void run(Reply reply) throws Exception;
    }

    private UserDataInfo userInfo() throws Exception {
        Reply reply = new Reply();
        service.getUserInfo(PKG, reply);
        return reply.await();
    }

    @Test
    public void getsmsSendsSixDigitCode() throws Exception {
        assertTrue(smsCode(PHONE).matches("[0-9]{6}"));
        // A second prefix (177) is accepted as well.
        assertTrue(smsCode("17700000001").matches("[0-9]{6}"));
    }

    @Test
    public void registerByPhoneWithSmsCodeThenLogin() throws Exception {
        String code = smsCode(PHONE);
        assertCode("9000", call(r -> service.Register(PKG, named(PHONE), "secret1", code, r)));
        assertCode("9000", call(r -> service.LoginUs(PKG, PHONE, "secret1", r)));
    }

    @Test
    public void directRegisterSendsPasswordBySms() throws Exception {
        assertCode("9000", call(r -> service.DirectRegister(PKG, PHONE, r)));
        // DirectRegister takes no password from the caller; the one it sends by SMS is the only
        // way to log in afterwards.
        String password = server.lastSms(PHONE);
        assertCode("9000", call(r -> service.LoginUs(PKG, PHONE, password, r)));
    }

    @Test
    public void otherRegisterThenLoginStoresTokenAndCachesProfile() throws Exception {
        UserInfo info = named("alice");
        info.setNickName("Al");
        assertCode("9000", call(r -> service.OtherRegister(PKG, info, "secret1", r)));
        assertCode("9000", call(r -> service.LoginUs(PKG, "alice", "secret1", r)));

        UserToken stored = CHInit.getInstance().getUserToken();
        // The stored token keeps its name and password 3DES-encrypted, so they are decrypted
        // before being compared with the plain values.
        assertEquals("alice", ThreeDes.decryptCode(stored.getUserName()));
        assertEquals("secret1", ThreeDes.decryptCode(stored.getPassword()));
        UserDataInfo cached = userInfo();
        assertCode("9000", cached);
        assertEquals("Al", cached.getUserInfo().getNickName());
    }

    @Test
    public void loginUsWithoutNameUsesStoredCredentials() throws Exception {
        registerAndLogin("alice", "secret1");
        // Passing null for both name and password makes LoginUs fall back to the credentials
        // stored by the earlier login.
        assertCode("9000", call(r -> service.LoginUs(PKG, null, null, r)));
    }

    @Test
    public void loginChecksStoredToken() throws Exception {
        registerAndLogin("alice", "secret1");
        assertCode("9000", call(r -> service.Login(PKG, r)));
    }

    @Test
    public void getTokenForSameAndOtherDeviceType() throws Exception {
        registerAndLogin("alice", "secret1");
        // The stored token is encrypted, so it is decrypted first to compare it with what getToken
        // returns in plain form.
        String stored = ThreeDes.decryptCode(CHInit.getInstance().getUserToken().getToken());

        Reply same = new Reply();
        service.getToken(PKG, "phone", "Pixel", "device-1", same);
        UserTokenInfo sameInfo = same.await();
        assertCode("9000", sameInfo);
        assertEquals(stored, sameInfo.getUserToken().getToken());

        Reply other = new Reply();
        service.getToken(PKG, "tv", "Box", "device-2", other);
        UserTokenInfo otherInfo = other.await();
        assertCode("9000", otherInfo);
        assertEquals("alice", otherInfo.getUserToken().getUserName());
        assertNotEquals(stored, otherInfo.getUserToken().getToken());
        assertCode("9000", call(r -> service.checkToken(PKG, "alice", stored, r)));
    }

    @Test
    public void checkTokenAndSetToken() throws Exception {
        registerAndLogin("alice", "secret1");
        String token = ThreeDes.decryptCode(CHInit.getInstance().getUserToken().getToken());
        assertCode("9000", call(r -> service.checkToken(PKG, "alice", token, r)));
        assertCode("1014", call(r -> service.checkToken(PKG, "alice", "forged", r)));

        assertCode("9000", call(r -> service.setToken("alice", "forged", "secret1", r)));
        assertCode("1014", call(r -> service.Login(PKG, r)));
        assertCode("9000", call(r -> service.setToken("alice", token, "secret1", r)));
        assertCode("9000", call(r -> service.Login(PKG, r)));
    }

    @Test
    public void setUserInfoThenQueryIt() throws Exception {
        registerAndLogin("alice", "secret1");
        userInfo(); // the profile cached by the login
        UserInfo change = new UserInfo();
        change.setEmail("alice@example.org");
        Reply reply = new Reply();
        service.setUserInfo(PKG, reply, change);
        assertEquals("alice@example.org", reply.<UserDataInfo>await().getUserInfo().getEmail());

        UserDataInfo queried = userInfo();
        assertCode("9000", queried);
        assertEquals("alice@example.org", queried.getUserInfo().getEmail());
        assertEquals("alice", queried.getUserInfo().getUserName());

        UserInfo blank = new UserInfo();
        // new String gives an empty string that is not the interned literal, so the email keeps
        // its old value only if emptiness is tested by content rather than by reference.
        blank.setEmail(new String("")); // an empty field made at runtime, as a form or a reply gives it
        reply = new Reply();
        service.setUserInfo(PKG, reply, blank);
        assertEquals("alice@example.org", reply.<UserDataInfo>await().getUserInfo().getEmail());
    }

    @Test
    public void securityPhoneAddChangeAndQuery() throws Exception {
        registerAndLogin("alice", "secret1");
        assertCode("9000", call(r -> service.setSecurityPhone(PKG, "", PHONE, r)));
        assertCode("1035", call(r -> service.setSecurityPhone(PKG, "", PHONE, r)));
        // getSecurityPhone puts the phone number in the reply's msg field.
        assertEquals(PHONE, call(r -> service.getSecurityPhone(PKG, r)).getMsg());

        String newPhone = "13900000002";
        String code = smsCode(newPhone);
        assertCode("9000", call(r -> service.setSecurityPhone(PKG, code, newPhone, r)));
        assertEquals(newPhone, call(r -> service.getSecurityPhone(PKG, r)).getMsg());
    }

    @Test
    public void setHeadImageUploadsIcon() throws Exception {
        registerAndLogin("alice", "secret1");
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        UserData uploaded = call(r -> service.setHeadImage(PKG, icon, r));
        assertCode("9000", uploaded);
        userInfo(); // the profile cached by the login
        // The upload answers with the icon URL in msg, and the refreshed profile must carry the
        // same URL.
        assertEquals(uploaded.getMsg(), userInfo().getUserInfo().getIconURL());
    }

    @Test
    public void changePasswordThenLoginWithNewOne() throws Exception {
        registerAndLogin("alice", "secret1");
        assertCode("1002", call(r -> service.changePassword(PKG, "wrong-1", "secret2", r)));
        assertCode("9000", call(r -> service.changePassword(PKG, "secret1", "secret2", r)));
        assertCode("1002", call(r -> service.LoginUs(PKG, "alice", "secret1", r)));
        assertCode("9000", call(r -> service.LoginUs(PKG, "alice", "secret2", r)));
    }

    @Test
    public void findPasswordSendsNewOneToSecurityPhone() throws Exception {
        registerAndLogin("alice", "secret1");
        // Before a security phone is set the request answers 1036; with one set, a phone that does
        // not match answers 1034.
        assertCode("1036", call(r -> service.findPassword(PKG, "alice", PHONE, r)));
        assertCode("9000", call(r -> service.setSecurityPhone(PKG, "", PHONE, r)));
        assertCode("1034", call(r -> service.findPassword(PKG, "alice", "13900000009", r)));
        assertCode("9000", call(r -> service.findPassword(PKG, "alice", PHONE, r)));
        String password = server.lastSms(PHONE);
        assertCode("9000", call(r -> service.LoginUs(PKG, "alice", password, r)));
    }

    @Test
    public void logoutDeletesStoredToken() throws Exception {
        registerAndLogin("alice", "secret1");
        assertCode("9000", call(r -> service.logout(PKG, r)));
        assertNull(CHInit.getInstance().getUserToken());
        // Once logout has deleted the stored token, Login answers 1001, the same as when no one
        // has ever logged in.
        assertCode("1001", call(r -> service.Login(PKG, r)));
    }

    @Test
    public void bindIdsSetsThirdId() throws Exception {
        registerAndLogin("alice", "secret1");
        assertCode("9000", call(r -> service.bindIds(PKG, "alice", "wechat", "wx-42", r)));
        userInfo(); // the profile cached by the login
        assertEquals("wx-42", userInfo().getUserInfo().getThirdID());
    }

    @Test
    public void inputRejectedLocally() throws Exception {
        // "12345" is too short for a phone number and "23800000001" does not start with 1; a
        // 5-character password gets 1006 where the 7-character one passes elsewhere, a code with
        // letters gets 1008, "abc" as a user name gets 1005, and an empty password gets 1006.
        assertCode("1005", call(r -> service.getsms(PKG, "12345", r)));
        assertCode("1005", call(r -> service.DirectRegister(PKG, "23800000001", r)));
        assertCode("1006", call(r -> service.Register(PKG, named(PHONE), "short", "123456", r)));
        assertCode("1008", call(r -> service.Register(PKG, named(PHONE), "secret1", "12ab56", r)));
        assertCode("1005", call(r -> service.OtherRegister(PKG, named("abc"), "secret1", r)));
        assertCode("1006", call(r -> service.LoginUs(PKG, "alice", "", r)));
    }

    @Test
    public void serverErrorsMapped() throws Exception {
        smsCode(PHONE);
        assertCode("1010", call(r -> service.Register(PKG, named(PHONE), "secret1", "000000", r)));
        assertCode("1011", call(r -> service.Register(PKG, named("13700000003"), "secret1", "123456", r)));
        assertCode("1012", call(r -> service.LoginUs(PKG, "nobody", "secret1", r)));
        registerAndLogin("alice", "secret1");
        // After alice exists, registering the same name again answers 1013, and a wrong password
        // answers 1002.
        assertCode("1013", call(r -> service.OtherRegister(PKG, named("alice"), "secret1", r)));
        assertCode("1002", call(r -> service.LoginUs(PKG, "alice", "secret9", r)));
    }

    @Test
    public void noStoredToken() throws Exception {
        // With no stored token, each of these calls answers 1001.
        assertCode("1001", call(r -> service.Login(PKG, r)));
        assertCode("1001", call(r -> service.logout(PKG, r)));
        Reply reply = new Reply();
        service.getToken(PKG, "tv", "Box", "device-2", reply);
        assertCode("1001", reply.await());
        assertCode("1001", call(r -> service.bindIds(PKG, "alice", "wechat", "wx-42", r)));
    }

    @Test
    public void unreachableServerIsAnswered() throws Exception {
        registerAndLogin("alice", "secret1");
        server.stop();
        Reply other = new Reply();
        service.getToken(PKG, "tv", "Box", "device-2", other);
        assertCode("9006", other.await());
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertCode("9006", call(r -> service.setHeadImage(PKG, icon, r)));
    }
}
