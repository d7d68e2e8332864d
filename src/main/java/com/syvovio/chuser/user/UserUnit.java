/*
 * Wraps the user-account web interface behind one shared object: each public method checks
 * connectivity with Common.isNetworkConnected, validates its arguments, usually reads the stored
 * UserToken and decrypts its fields with ThreeDes, builds a JSON body and hands it to a getRequest
 * helper that runs a UserNetTask against NetConstant.INTF_USER_URL with an interface path such as
 * "info/query". Early failures and task results both reach the caller's callback as UserData,
 * UserDataInfo or UserTokenInfo, each carrying a code string and a message. Login and getToken
 * call checkToken from a new thread that prepares its own Looper and loops until the callback
 * quits it. setToken encrypts and saves credentials under the "userToken" key, which getToken
 * reads back through StoreUnit.
 */
package com.syvovio.chuser.user;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.RemoteException;

import com.syvovio.chuser.common.NetConstant;
import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.init.CHInit;
import com.syvovio.chuser.store.StoreUnit;
import com.syvovio.maccountcenter.common.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-instance data; its methods read shared state from CHInit, StoreUnit and UserUtils
 * instead, so the instance mainly groups these calls.
 */
public class UserUnit {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserUnit userUnit = null;

    /**
     * Builds a UserNetTask from the base URL, interface path and JSON body, then executes it; the
     * outcome reaches onstatus through the task, not through this method.
     */
    private static void getRequest(String url, String intf, String strJson, OnUserStatus onstatus) {
        UserNetTask task = new UserNetTask(url, intf, strJson, onstatus);
        task.execute();
    }

    /**
     * Multipart variant used only for the head-image upload; when body is null, no task is created
     * and onstatus is never called.
     */
    private static void getRequest(String url, String intf, String strJson, FileBody body, OnUserStatus onstatus) {
        if (body != null) {
            UserNetTask task = new UserNetTask(url, intf, strJson, body, onstatus);
            task.execute();
        }
    }

    /**
     * Same as the first overload but for OnUserInfoStatus, whose replies carry UserDataInfo;
     * getUserInfo and setUserInfo use it.
     */
    private static void getRequest(String url, String intf, String strJson, OnUserInfoStatus onstatus) {
        UserNetTask task = new UserNetTask(url, intf, strJson, onstatus);
        task.execute();
    }

    public static UserUnit getInstance() {
        if (userUnit == null) {
            userUnit = new UserUnit();
        }
        return userUnit;
    }


    /**
     * Asks the "register/sms" interface to send a code to phoneNum. The checks run in order
     * (connectivity 9003, callback 9002, phone format 1005), and the first failure is reported
     * with nothing sent.
     */
    public void getSms(String pkgName, String phoneNum, OnUserStatus onstatus) {
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if (onstatus == null) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        // The phone must be exactly 11 characters: a 1, then a digit from 3 to 9, then nine
        // digits. For example, 13812345678 passes, 12812345678 fails on its second digit, and
        // 1381234567 fails on length before the regex runs.
        if ((phoneNum == null) || phoneNum.isEmpty() || (phoneNum.length() != 11) || (!phoneNum.matches("^1[3-9][0-9]{9}$"))) {

            UserData userData = new UserData("1005", "手机号码输入有误！");
            try {
                onstatus.onResult(userData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        // Unlike most requests here, the body has no stored credentials, only the phone number and
        // package name.
        JSONObject reqJson = new JSONObject();

        try {
            reqJson.put("phoneNum", phoneNum);
            reqJson.put("pkgName", pkgName);

        } catch (JSONException e) {
            e.printStackTrace();
            try {
                onstatus.onResult(new UserData("9004", e.getMessage()));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            return;
        }
        // Returns right after starting the task; the server's answer arrives later through
        // onstatus.
        getRequest(NetConstant.INTF_USER_URL, "register/sms", reqJson.toString(), onstatus);

    }

    /**
     * 登录
     */
    public void Login(String pkgName, OnUserStatus onstatus) {
        // Login exchanges no password. It verifies the stored token through checkToken and relays
        // the outcome, replacing the message with a fixed success text when the code is "9000".
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if (onstatus == null) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        // The stored fields are kept encrypted and must be decrypted with ThreeDes before they go
        // into a request.
        UserToken userToken = CHInit.getInstance().getUserToken();
        if (userToken != null) {
            final String token = ThreeDes.decryptCode(userToken.getToken());
            final String password = ThreeDes.decryptCode(userToken.getPassword());
            final String userName = ThreeDes.decryptCode(userToken.getUserName());

            // checkToken runs on a fresh thread that prepares a Looper and then blocks in
            // Looper.loop(); the thread stays alive until onResult calls looper.quit().
            new Thread() {
                @Override
                public void run() {
                    // 需要在子线程中处理的逻辑
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();
                    checkToken(pkgName, userName, token, new OnUserStatus.Stub() {

                        @Override
                        public void onStart() throws RemoteException {
                            // noop
                        }

                        @Override
                        public void onResult(UserData resultJson) throws RemoteException {
                            // Quitting first lets Looper.loop() return once this callback
                            // finishes, so the worker thread ends whichever branch follows.
                            looper.quit();

                            // Any code other than "9000" is passed through unchanged together with
                            // the server's message.
                            if (resultJson.getCode().equals("9000")) {

                                onstatus.onResult(new UserData("9000", "登录成功"));
                            } else {
                                onstatus.onResult(new UserData(resultJson.getCode(), resultJson.getMsg()));
                            }
                        }
                    });
                    Looper.loop();
                }
            }.start();
        } else {
            // With no stored token, the method reports 1001 at once and sends no request.
            try {
                onstatus.onResult(new UserData("1001", "Token不存在"));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取用户信息，优先使用缓存数据
     */
    public void getUserInfo(String pkgName, OnUserInfoStatus onstatus) throws RemoteException {

        // Connectivity is checked before the cache below, so cached user info is not returned
        // while offline.
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserDataInfo("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if (onstatus == null) {
            try {
                onstatus.onResult(new UserDataInfo("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        // A cached reply in UserUtils.userInfoJson is served once and then set to null, so only
        // the first caller after caching gets it; later calls go to "info/query".
        if (null != UserUtils.userInfoJson) {
            // Built with code "9000"; jsonToUserInfo then fills the UserInfo object held by this
            // result from the cached JSON.
            UserDataInfo userDataInfo = new UserDataInfo("9000", "获取成功");
            //处理缓存数据
            UserUtils.jsonToUserInfo(userDataInfo.getUserInfo(), UserUtils.userInfoJson);
            //置空缓存数据
            UserUtils.userInfoJson = null;
            // The callback's RemoteException is not caught here and leaves through the method's
            // throws clause.
            onstatus.onResult(userDataInfo);
            return;
        }

        JSONObject reqJson = new JSONObject();
        try {
            // The token lookup sits inside the try only to share its early return; a missing token
            // is reported as 1001.
            UserToken userToken = CHInit.getInstance().getUserToken();
            if (userToken == null) {
                onstatus.onResult(new UserDataInfo("1001", "Token不存在"));
                return;
            }

            // Package name, decrypted user name and token, and the configured device type form the
            // credential body shared by most authenticated requests in this class.
            reqJson.put("pkgName", pkgName);
            reqJson.put("userName", ThreeDes.decryptCode(userToken.getUserName()));
            reqJson.put("userToken", ThreeDes.decryptCode(userToken.getToken()));
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());

        } catch (JSONException e) {
            e.printStackTrace();
            // Reports a fixed message here, whereas the other methods pass on the exception's own
            // message.
            onstatus.onResult(new UserDataInfo("9004", "网络数据异常"));
            return;
        }

        // Uses the OnUserInfoStatus overload so the reply is delivered as UserDataInfo.
        getRequest(NetConstant.INTF_USER_URL, "info/query", reqJson.toString(), onstatus);
    }

    /**
     * 修改用户信息
     *
     * @param userInfo
     * @param onstatus
     * @throws RemoteException
     * @throws JSONException
     */
    public void setUserInfo(String pkgName, UserInfo userInfo, OnUserInfoStatus onstatus) throws RemoteException,
            JSONException {

        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserDataInfo("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if ((userInfo == null) || (onstatus == null)) {
            try {
                onstatus.onResult(new UserDataInfo("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        JSONObject reqJson = new JSONObject();
        try {
            UserToken userToken = CHInit.getInstance().getUserToken();
            if (userToken == null) {
                onstatus.onResult(new UserDataInfo("1001", "Token不存在"));
                return;
            }

            reqJson.put("pkgName", pkgName);
            reqJson.put("userName", ThreeDes.decryptCode(userToken.getUserName()));
            reqJson.put("userToken", ThreeDes.decryptCode(userToken.getToken()));
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
        } catch (JSONException e) {
            e.printStackTrace();
            onstatus.onResult(new UserDataInfo("9004", e.getMessage()));
            return;
        }

        // userInfo
        UserUtils.putJson(reqJson, userInfo);

        // The reply reaches onstatus as UserDataInfo through the info-status overload.
        getRequest(NetConstant.INTF_USER_URL, "info/update", reqJson.toString(), onstatus);
    }

    /**
     * Adds or changes the security phone depending on smscode. An empty string selects
     * "secPhone/add" with no sms field, and any other value must be a six-digit code and selects
     * "secPhone/modify".
     */
    public void setSecurityPhone(String pkgName, String smscode, String newPhoneNumber, OnUserStatus onstatus)
            throws RemoteException {

        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if ((onstatus == null)) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        // Uses the same 11-character phone rule as getSms.
        if ((newPhoneNumber == null) || newPhoneNumber.isEmpty() || (newPhoneNumber.length() != 11)
                || (!newPhoneNumber.matches("^1[3-9][0-9]{9}$"))) {

            UserData userData = new UserData("1005", "手机号码输入有误！");
            // Unlike getSms, a RemoteException from the callback is not caught and propagates to
            // the caller.
            onstatus.onResult(userData);
            return;
        }
        JSONObject reqJson = new JSONObject();

        try {
            UserToken userToken = CHInit.getInstance().getUserToken();
            if (userToken == null) {
                onstatus.onResult(new UserData("1001", "Token不存在"));
                return;
            }
            // 验证码为空串时为添加安全手机，否则为修改
            if (smscode == null || !smscode.equalsIgnoreCase("")) {
                if ((smscode == null) || smscode.isEmpty() || smscode.length() != 6 || (!smscode.matches("[0-9]+"))) {

                    UserData userData = new UserData("1008", "验证码输入有误！");
                    onstatus.onResult(userData);
                    return;
                }

                // The sms field is present only on the modify path.
                reqJson.put("sms", smscode);
            }

            reqJson.put("secPhoneNum", newPhoneNumber);
            reqJson.put("pkgName", pkgName);
            reqJson.put("userName", ThreeDes.decryptCode(userToken.getUserName()));
            reqJson.put("userToken", ThreeDes.decryptCode(userToken.getToken()));
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());

        } catch (JSONException e) {
            e.printStackTrace();
            onstatus.onResult(new UserData("9004", e.getMessage()));
            return;
        }

        // smscode cannot be null here, because a null code already returned 1008 above; the same
        // emptiness test picks the interface path.
        if (smscode.equalsIgnoreCase("")) {
            getRequest(NetConstant.INTF_USER_URL, "secPhone/add", reqJson.toString(), onstatus);
        } else {
            getRequest(NetConstant.INTF_USER_URL, "secPhone/modify", reqJson.toString(), onstatus);
        }

    }

    /**
     * Sends only the credential body to "secPhone/query"; the phone number comes back through
     * onstatus.
     */
    public void getSecurityPhone(String pkgName, OnUserStatus onstatus) throws RemoteException {
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if (onstatus == null) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        JSONObject reqJson = new JSONObject();

        try {
            UserToken userToken = CHInit.getInstance().getUserToken();
            if (userToken == null) {
                onstatus.onResult(new UserData("1001", "Token不存在"));
                return;
            }

            reqJson.put("pkgName", pkgName);
            reqJson.put("userName", ThreeDes.decryptCode(userToken.getUserName()));

            reqJson.put("userToken", ThreeDes.decryptCode(userToken.getToken()));
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
        } catch (JSONException e) {
            e.printStackTrace();
            onstatus.onResult(new UserData("9004", e.getMessage()));
            return;
        }
        getRequest(NetConstant.INTF_USER_URL, "secPhone/query", reqJson.toString(), onstatus);
    }

    /**
     * Writes the bitmap as PNG into the cache directory under the fixed name "filename" and
     * uploads it as a FileBody to "icon/upload"; each call overwrites the same file.
     */
    public void setHeadImage(String pkgName, Bitmap headImage, OnUserStatus onstatus) throws RemoteException,
            IOException {
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if ((onstatus == null) || (headImage == null)) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        JSONObject reqJson = new JSONObject();

        FileBody body;
        try {
            // 将bitmap 转file
            File f = new File(CHInit.getInstance().getContext().getCacheDir(), "filename");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 0.
            headImage.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            // write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            // The finally block closes the stream even if the write throws; IOException from
            // opening or writing leaves through the throws clause.
            try {
                fos.write(bitmapdata);
            } finally {
                fos.close();
            }

            // The file is written before the token check, so a missing token still leaves the PNG
            // in the cache directory.
            body = new FileBody(f);

            UserToken userToken = CHInit.getInstance().getUserToken();
            if (userToken == null) {
                onstatus.onResult(new UserData("1001", "Token不存在"));
                return;
            }

            // Declares the same format the bitmap was compressed with above.
            reqJson.put("format", "png");
            reqJson.put("pkgName", pkgName);
            reqJson.put("userName", ThreeDes.decryptCode(userToken.getUserName()));
            reqJson.put("userToken", ThreeDes.decryptCode(userToken.getToken()));
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
        } catch (JSONException e) {
            e.printStackTrace();
            onstatus.onResult(new UserData("9004", e.getMessage()));
            return;
        }
        // body is always assigned before this point, so the multipart overload always starts a
        // task here.
        getRequest(NetConstant.INTF_USER_URL, "icon/upload", reqJson.toString(), body, onstatus);
    }

    /**
     * 修改密码
     *
     * @param oldPasswd
     * @param newPasswd
     * @param onstatus
     * @throws RemoteException
     */
    public void changePassword(String pkgName, String oldPasswd, String newPasswd, OnUserStatus onstatus)
            throws RemoteException {

        // Connectivity is checked before any password validation.
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if (onstatus == null) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        if ((oldPasswd == null) || oldPasswd.isEmpty() || oldPasswd.length() < 6 || oldPasswd.length() > 20
                || oldPasswd.matches(".*[\u4e00-\u9fa5].*")) {

            UserData userData = new UserData("1006", "旧密码输入有误！");
            onstatus.onResult(userData);
            return;
        }
        // The new password follows the same rule and returns the same code, 1006, with a different
        // message.
        if ((newPasswd == null) || newPasswd.isEmpty() || newPasswd.length() < 6 || newPasswd.length() > 20
                || newPasswd.matches(".*[\u4e00-\u9fa5].*")) {

            UserData userData = new UserData("1006", "新密码输入有误！");
            onstatus.onResult(userData);
            return;
        }
        JSONObject reqJson = new JSONObject();

        try {
            UserToken userToken = CHInit.getInstance().getUserToken();
            if (userToken == null) {
                onstatus.onResult(new UserData("1001", "Token不存在"));
                return;
            }

            // Each password is encrypted with a new Blowfish instance keyed by
            // UserAccount.BLOWFISH_KEY before it goes into the body.
            reqJson.put("oldPwd", new Blowfish(UserAccount.BLOWFISH_KEY).encryptString(oldPasswd));
            reqJson.put("newPwd", new Blowfish(UserAccount.BLOWFISH_KEY).encryptString(newPasswd));
            reqJson.put("pkgName", pkgName);
            reqJson.put("userName", ThreeDes.decryptCode(userToken.getUserName()));
            reqJson.put("userToken", ThreeDes.decryptCode(userToken.getToken()));
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
        } catch (JSONException e) {
            e.printStackTrace();
            onstatus.onResult(new UserData("9004", e.getMessage()));
            return;
        }
        getRequest(NetConstant.INTF_USER_URL, "password/modify", reqJson.toString(), onstatus);
    }

    /**
     * 通过手机找回密码
     *
     * @param secPhoneNum
     * @param onstatus
     * @throws RemoteException
     */
    public void findPassword(String pkgName, String userName, String secPhoneNum, OnUserStatus onstatus)
            throws RemoteException {

        // Needs no stored token: the user name comes from the caller and is sent as given, not
        // decrypted.
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if ((onstatus == null)) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        // Uses the same 11-character phone rule as getSms.
        if ((secPhoneNum == null) || secPhoneNum.isEmpty() || (secPhoneNum.length() != 11)
                || (!secPhoneNum.matches("^1[3-9][0-9]{9}$"))) {

            UserData userData = new UserData("1005", "手机号码输入有误！");
            onstatus.onResult(userData);
            return;
        }
        JSONObject reqJson = new JSONObject();
        try {

            reqJson.put("pkgName", pkgName);
            reqJson.put("userName", userName);
            reqJson.put("secPhoneNum", secPhoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
            onstatus.onResult(new UserData("9004", e.getMessage()));
            return;
        }

        // The server handles recovery through the security phone; this method only starts the
        // request.
        getRequest(NetConstant.INTF_USER_URL, "password/retrieve", reqJson.toString(), onstatus);
    }

    /*********************************************************************************************
     * 退出登录
     *********************************************************************************************/
    public void logout(String pkgName, OnUserStatus onstatus) throws RemoteException {

        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // 参数错误
        if ((onstatus == null)) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }

        // Sends the credential body to "logout"; this method leaves the locally stored token
        // untouched.
        JSONObject reqJson = new JSONObject();
        try {
            UserToken userToken = CHInit.getInstance().getUserToken();
            if (userToken == null) {
                onstatus.onResult(new UserData("1001", "Token不存在"));
                return;
            }

            reqJson.put("pkgName", pkgName);
            reqJson.put("userName", ThreeDes.decryptCode(userToken.getUserName()));
            reqJson.put("userToken", ThreeDes.decryptCode(userToken.getToken()));
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
        } catch (JSONException e) {
            e.printStackTrace();
            onstatus.onResult(new UserData("9004", e.getMessage()));
            return;
        }
        // Completion arrives only through onstatus.
        getRequest(NetConstant.INTF_USER_URL, "logout", reqJson.toString(), onstatus);
    }

    /**
     * 获取用户token
     */
    public void getToken(final String pkgName, final String deviceType, final String deviceModel,
                         final String deviceCode, final OnUserTokenStatus onstatus) {
        // Produces token credentials for a device. When deviceType equals the configured type and
        // a token is stored, it checks that token through checkToken; when the types differ, it
        // runs UserAccount.Login on a looper thread instead.
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserTokenInfo("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }
        // All four strings must be non-null and non-empty and the callback present; otherwise 1001
        // is reported.
        if (pkgName == null || pkgName.length() <= 0 || deviceType == null || deviceType.length() <= 0 || deviceModel == null || deviceModel.length() <= 0 || deviceCode == null || deviceCode.length() <= 0 || onstatus == null) {
            try {
                onstatus.onResult(new UserTokenInfo("1001", "包名、回调或设备信息设置有误"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // A null CHInit instance, config or configured device type also yields 1001, with a
        // different message.
        if (CHInit.getInstance() != null && CHInit.getInstance().getConfig() != null && CHInit.getInstance().getConfig().getDeviceType() != null) {
            if (CHInit.getInstance().getConfig().getDeviceType().equals(deviceType)) {//设备类型相同
                // Reads the token straight from StoreUnit under "userToken", the key setToken
                // writes, rather than through CHInit.getUserToken.
                final UserToken userToken = (UserToken) StoreUnit.getObject("userToken", UserToken.class);
                if (userToken != null) {
                    final String token = ThreeDes.decryptCode(userToken.getToken());
                    final String passwd = ThreeDes.decryptCode(userToken.getPassword());
                    final String userName = ThreeDes.decryptCode(userToken.getUserName());
                    // Uses the same looper-thread pattern as Login: the thread loops until
                    // onResult quits it.
                    new Thread() {
                        @Override
                        public void run() {
                            // 需要在子线程中处理的逻辑
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();
                            checkToken(pkgName, userName, token, new OnUserStatus.Stub() {

                                @Override
                                public void onStart() throws RemoteException {

                                }

                                @Override
                                public void onResult(UserData resultJson) throws RemoteException {
                                    looper.quit();
                                    // On "9000", the caller receives the decrypted token, user
                                    // name and password inside a new UserToken.
                                    if (resultJson.getCode().equals("9000")) {//本地token有效
                                        UserTokenInfo userTokenInfo = new UserTokenInfo("9000", resultJson.getMsg());
                                        UserToken t = new UserToken();
                                        t.setPassword(passwd);
                                        t.setToken(token);
                                        t.setUserName(userName);
                                        userTokenInfo.setUserToken(t);
                                        onstatus.onResult(userTokenInfo);
                                    } else {
                                        //本地token失效
                                        UserTokenInfo userTokenInfo;
                                        // Code "9009" keeps its own meaning and every other
                                        // failing code becomes 1014. In both cases the decrypted
                                        // stored credentials are still attached to the result.
                                        if (resultJson.getCode().equals("9009")) {
                                            userTokenInfo = new UserTokenInfo("9009", "连接超时");
                                        } else {
                                            userTokenInfo = new UserTokenInfo("1014", "本地Token已失效");
                                        }
                                        UserToken t = new UserToken();
                                        t.setPassword(passwd);
                                        t.setToken(token);
                                        t.setUserName(userName);
                                        userTokenInfo.setUserToken(t);
                                        onstatus.onResult(userTokenInfo);
                                    }
                                }
                            });
                            Looper.loop();
                        }
                    }.start();
                } else {
                    try {
                        onstatus.onResult(new UserTokenInfo("1001", "本地token不存在"));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A different device type bypasses the stored token and logs in again with the
                // device details; UserAccount.Login reports to onstatus directly.
                new Thread() {
                    @Override
                    public void run() {
                        // 需要在子线程中处理的逻辑
                        Looper.prepare();
                        new UserAccount().Login(pkgName, deviceType, deviceModel, deviceCode, onstatus);
                        Looper.loop();
                    }
                }.start();
            }
        } else {
            // Reached when the configuration or its device type is missing.
            try {
                onstatus.onResult(new UserTokenInfo("1001", "设备类型设置有误"));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 配置用户对象
     *
     * @param username
     * @param token
     * @param password
     * @param onstatus
     */
    public void setToken(String username, String token, String password, OnUserStatus onstatus) {
        // Connectivity is still required even though this method only stores data and sends no
        // request.
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }

        // Username, token and password must all be non-null and non-empty.
        if (onstatus == null || username == null || token == null || username.length() <= 0
                || token.length() <= 0 || password == null || password.length() <= 0) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        } else {
            // The constructor takes the encrypted token first, then the user name, then the
            // password; the same key is read back by getToken.
            UserToken userToken = new UserToken(ThreeDes.encryptCode(token),
                    ThreeDes.encryptCode(username),
                    ThreeDes.encryptCode(password));
            // StoreUnit's boolean result decides between 9000 and 1037.
            Boolean b = StoreUnit.putObject("userToken", UserToken.class, userToken);
            if (b) {
                try {
                    onstatus.onResult(new UserData("9000", "设置token成功!"));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    onstatus.onResult(new UserData("1037", "设置token失败!"));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 验证token
     *
     * @param username
     * @param token
     * @param onstatus
     */
    public void checkToken(String pkgName, String username, String token, OnUserStatus onstatus) {
        // Used by Login and getToken to validate stored credentials against the "tokencheck"
        // interface.
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }

        // All three strings must be non-empty, so callers must pass already-decrypted values.
        if (onstatus == null || username == null || token == null || pkgName == null || pkgName.length() <= 0
                || username.length() <= 0 || token.length() <= 0) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }
        // A JSONException here is only printed, and the request is still sent with whatever fields
        // were added.
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("userName", username);
            reqJson.put("pkgName", pkgName);
            reqJson.put("userToken", token);
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(NetConstant.INTF_USER_URL, "tokencheck", reqJson.toString(), onstatus);
    }

    /**
     * 三方id与新用户id绑定
     *
     * @param pkgName
     * @param username
     * @param thirdName
     * @param thirdID
     * @param onstatus
     */
    public void bindIds(String pkgName, String username, String thirdName, String thirdID, OnUserStatus onstatus) {
        // Links the third-party name and ID to username. The token comes from CHInit, while the
        // user name comes from the argument rather than the stored token.
        if (!Common.isNetworkConnected(CHInit.getInstance().getContext())) {
            try {
                onstatus.onResult(new UserData("9003", "请检查网络连接"));
            } catch (Exception e) {
            }
            return;
        }

        if (onstatus == null || username == null || thirdName == null || thirdID == null || pkgName == null
                || pkgName.length() <= 0 || username.length() <= 0 || thirdName.length() <= 0 || thirdID.length() <= 0) {
            try {
                onstatus.onResult(new UserData("9002", "参数错误"));
            } catch (Exception e) {
            }
            return;
        }
        // The token check comes after argument validation, so bad arguments report 9002 even when
        // no token is stored.
        UserToken userToken = CHInit.getInstance().getUserToken();
        if (userToken == null) {
            try {
                onstatus.onResult(new UserData("1001", "Token不存在"));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("userName", username);
            reqJson.put("pkgName", pkgName);
            reqJson.put("userToken", ThreeDes.decryptCode(userToken.getToken()));
            reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
            reqJson.put("thirdName", thirdName);
            reqJson.put("thirdID", thirdID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The binding result reaches onstatus from the network task.
        getRequest(NetConstant.INTF_USER_URL, "bindids", reqJson.toString(), onstatus);
    }
}
