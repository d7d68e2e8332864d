/*
 * Each test gets a fresh UserCenterStandIn server, cleared singletons, and a newly created
 * CHUserService bound as a local interface and configured with a test device. The server is
 * stopped after the test. Helpers assert response codes and register and log in users.
 */
package com.syvovio.chuser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.syvovio.chuser.common.NetBaseData;
import com.syvovio.chuser.init.CHConfig;
import com.syvovio.chuser.init.CHInit;
import com.syvovio.chuser.init.CHUserService;
import com.syvovio.chuser.init.ICHUserService;
import com.syvovio.chuser.store.Database;
import com.syvovio.chuser.user.UserInfo;
import com.syvovio.chuser.user.UserUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import usercenter.UserCenterStandIn;

/** Binds CHUserService as a client app does, against the user-center stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

    protected static final String PKG = "com.example.client";
    protected UserCenterStandIn server;
    protected ICHUserService service;

    @Before
    public void bindService() throws Exception {
        server = new UserCenterStandIn(null, null, null, null);
        // the singletons outlive one test's application and files folder
        resetStatic(CHInit.class, "mInstance");
        resetStatic(Database.class, "singltonDb");
        // Clears another piece of static state, so a value left by an earlier test is not reused.
        UserUtils.userInfoJson = null;
        CHUserService created = Robolectric.buildService(CHUserService.class).create().get();
        // In the same process, asInterface returns the service's own binder object, so calls run
        // directly rather than through IPC.
        service = ICHUserService.Stub.asInterface(created.onBind(new Intent()));
        service.initConfig(new CHConfig("phone", "Pixel", "device-1"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Sets the static field named name to null; a renamed field fails the setup with
        // NoSuchFieldException.
        field.set(null, null);
    }

    protected static void assertCode(String code, NetBaseData data) {
        // The response's msg becomes the failure message, so a wrong code shows why the service
        // refused.
        assertEquals(data.getMsg(), code, data.getCode());
    }

    protected static UserInfo named(String userName) {
        UserInfo info = new UserInfo();
        info.setUserName(userName);
        return info;
    }

    /** Registers userName with a password of its own and logs in as it. */
    protected void registerAndLogin(String userName, String password) throws Exception {
        // A new Reply for each call, because a Reply keeps its result once set.
        Reply reply = new Reply();
        service.OtherRegister(PKG, named(userName), password, reply);
        assertCode("9000", reply.await());
        reply = new Reply();
        service.LoginUs(PKG, userName, password, reply);
        assertCode("9000", reply.await());
    }
}
