/*
 * Validates account input on the client and turns it into JSON requests for the user service:
 * phone registration with an SMS code, one-key registration, registration with a chosen username,
 * and two kinds of login. Each public method checks its callback, reports invalid input straight
 * back through that callback as a UserData or UserTokenInfo with a short code and message, and
 * otherwise builds a JSONObject whose password field is Blowfish-encrypted with BLOWFISH_KEY.
 * Device data comes from the CHInit singleton's config, except in the second Login, which takes it
 * as arguments. Stored credentials are ThreeDes-decrypted before that re-encryption, and every
 * accepted request ends in one of the two private getRequest overloads.
 */
package com.syvovio.chuser.user;

import android.os.RemoteException;

import com.syvovio.chuser.common.NetConstant;
import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.init.CHInit;
import com.syvovio.chuser.store.StoreUnit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理接口类
 *
 */
public class UserAccount {
    /**
     * Key handed to every Blowfish instance built here, so each password field sent by this class
     * is encrypted under the same key.
     */
    public static final String BLOWFISH_KEY = "BLOWFISH_KEY_PLACEHOLDER";

    /**
     * 上层接口多的和APP通信的接口
     *
     * @param url 请求的url(服务器提供)
     * @param strJson 与服务器之间的通信协议json格式
     * @param requestType 接口类型(服务器提供)
     * @param onstatus 结果返回接口
     */
    private static void getRequest(String url, String strJson, String requestType, OnUserStatus onstatus) {

        // Wraps the four values in a UserNetTask and starts it with execute; this overload is
        // chosen for OnUserStatus callbacks, the other one for OnUserTokenStatus.
        UserNetTask task = new UserNetTask(url, strJson, requestType, onstatus);
        task.execute();
    }

    /**
     * 接口多的和APP通信的接口
     *
     * @param url 请求的url(服务器提供)
     * @param strJson 与服务器之间的通信协议json格式
     * @param requestType 接口类型(服务器提供)
     * @param onstatus 结果返回接口
     */
    private static void getRequest(String url, String strJson, String requestType, OnUserTokenStatus onstatus) {

        // Same as the OnUserStatus overload; only the callback type differs, which lets the
        // token-based Login reuse the task.
        UserNetTask task = new UserNetTask(url, strJson, requestType, onstatus);
        task.execute();
    }

    /**
     * 用户注册
     * 用户名密码是手机号码形成的注册。
     * 
     * @param pkgName
     *            包名 格式： com.syvovio.client
     * @param userInfo
     *            用户信息结构
     * @param password
     *            用户密码 6-20位，不含中文
     * @param smscode
     *            短信验证码 6位数字字符，手机对应的接收短信验证码
     * @param onstatus
     *            响应函数
     */
    public void Register(String pkgName, UserInfo userInfo, String password, String smscode, OnUserStatus onstatus) {
        // With a null callback the method does nothing at all, not even validation, since errors
        // could not be reported anywhere.
        if (onstatus != null) {

            // The phone must be 11 characters, start with 1 and have 3 to 9 as its second digit,
            // e.g. 13812345678 passes and 12812345678 gets code 1005; the length test is already
            // implied by the regex.
            if (userInfo.getUserName() == null || userInfo.getUserName().isEmpty()
                    || userInfo.getUserName().length() != 11 || !userInfo.getUserName().matches("^1[3-9][0-9]{9}$")) {
                UserData userData = new UserData("1005", "手机号码输入有误！");
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            // The matcher is built before the null check below, so a null password is matched
            // against an empty string instead of throwing.
            Matcher m = p.matcher(password == null ? "" : password);
            // Accepted passwords have 6 to 20 characters and no CJK ideograph, e.g. "abc12" (5
            // characters) is rejected with code 1006.
            if (password == null || password.isEmpty() || password.length() < 6 || password.length() > 20 || m.find()) {
                UserData userData = new UserData("1006", "密码输入有误！");
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            // The SMS code must be exactly six ASCII digits; "12345a" or "12345" both give code
            // 1008.
            if (smscode == null || smscode.isEmpty() || smscode.length() != 6 || !smscode.matches("[0-9]+")) {
                UserData userData = new UserData("1008", "验证码输入有误！");
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            JSONObject reqJson = new JSONObject();
            try {
                // Fields from userInfo are written first, so the explicit puts below replace any
                // key of the same name that putJson may have set, because JSONObject.put
                // overwrites.
                UserUtils.putJson(reqJson, userInfo);

                Blowfish bf = new Blowfish(BLOWFISH_KEY);

                reqJson.put("userName", userInfo.getUserName());
                reqJson.put("password", bf.encryptString(password));
                reqJson.put("sms", smscode);
                reqJson.put("pkgName", pkgName);
                reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());

            } catch (JSONException e) {
                // A JSONException while filling the request is reported as code 9004 with the
                // exception message, and no request is sent.
                e.printStackTrace();
                UserData userData = new UserData("9004", e.getMessage());
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            // Passes the user service URL constant, the endpoint name and the serialized request
            // to the OnUserStatus overload of getRequest.
            UserAccount.getRequest(NetConstant.INTF_USER_URL, "register/byphone", reqJson.toString(), onstatus);
        }
    }

    /**
     * 直接注册
     * 
     * @param pkgName pkgName
     * @param username username
     * @param onstatus onstatus
     */
    public void DirectRegister(String pkgName, String username, OnUserStatus onstatus) {
        if (onstatus != null) {
            // Uses the same 11-digit phone rule as Register; no password or SMS code is collected
            // for this one-key route.
            if (username == null || username.isEmpty() || username.length() != 11
                    || !username.matches("^1[3-9][0-9]{9}$")) {
                UserData userData = new UserData("1005", "手机号码输入有误！");
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }

            JSONObject reqJson = new JSONObject();
            try {
                // The phone number travels under the key phoneNum here, not userName as in the
                // other registrations.
                reqJson.put("phoneNum", username);
                reqJson.put("pkgName", pkgName);
                reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
            } catch (JSONException e) {
                e.printStackTrace();
                UserData userData = new UserData("9004", e.getMessage());
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            UserAccount.getRequest(NetConstant.INTF_USER_URL, "register/oneKey", reqJson.toString(), onstatus);
        }
    }

    /**
     * 用户注册
     * 用户名密码是用户自行设置的注册。
     * 
     * @param pkgName
     *            包名 格式：com.syvovio.client
     * @param userInfo
     *            用户信息结构，用户名长度为4-40
     * @param password
     *            用户密码 6-20位
     * @param onstatus
     *            响应函数
     */
    public void OtherRegister(String pkgName, UserInfo userInfo, String password, OnUserStatus onstatus) {
        if (onstatus != null) {
            // Any username of 4 to 40 characters is accepted here, with no phone format, e.g. a
            // 3-character name gets code 1005.
            if (userInfo.getUserName() == null || userInfo.getUserName().isEmpty()
                    || userInfo.getUserName().length() < 4 || userInfo.getUserName().length() > 40) {
                UserData userData = new UserData("1005", "用户名输入有误！");
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            // Same password rule as Register, written as a whole-string regex instead of
            // Matcher.find.
            if (password == null || password.isEmpty() || password.length() < 6 || password.length() > 20
                    || password.matches(".*[\u4e00-\u9fa5].*")) {
                UserData userData = new UserData("1006", "密码输入有误！");
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }

            JSONObject reqJson = new JSONObject();
            try {
                UserUtils.putJson(reqJson, userInfo);

                Blowfish bf = new Blowfish(BLOWFISH_KEY);

                reqJson.put("userName", userInfo.getUserName());
                reqJson.put("password", bf.encryptString(password));
                reqJson.put("pkgName", pkgName);
                reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
            } catch (JSONException e) {
                e.printStackTrace();
                UserData userData = new UserData("9004", e.getMessage());
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            // Sent to the register/notphone endpoint; no SMS code is included.
            UserAccount.getRequest(NetConstant.INTF_USER_URL, "register/notphone", reqJson.toString(), onstatus);
        }
    }

    /**
     * 用户登录
     * 
     * @param pkgName pkgName
     * @param username username
     * @param password password
     * @param onstatus onstatus
     */
    public void Login(String pkgName, String username, String password, OnUserStatus onstatus) {
        if (onstatus != null) {
            JSONObject reqJson = new JSONObject();
            try {
                // An empty or null username switches to the stored-credential path; the password
                // argument is then ignored.
                if (username == null || username.length() < 0 || username.equalsIgnoreCase("")) {
                    // Reads the UserToken saved under the key userToken through StoreUnit; a
                    // missing token or one lacking a name or password gives code 1004.
                    UserToken userpass = (UserToken) StoreUnit.getObject("userToken", UserToken.class); // 取值
                    if (userpass == null) {
                        UserData userData = new UserData("1004", "用户及密码没有存储");
                        try {
                            onstatus.onResult(userData);
                            return;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else if (userpass.getUserName() == null || userpass.getPassword() == null) {
                        UserData userData = new UserData("1004", "用户及密码没有存储");
                        try {
                            onstatus.onResult(userData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return;

                    } else {
                        // Stored name and password are ThreeDes-decrypted, and the password is
                        // then Blowfish-encrypted so the server sees the same form as a typed
                        // password.
                        reqJson.put("userName", ThreeDes.decryptCode(userpass.getUserName()));
                        reqJson.put("password", new Blowfish(BLOWFISH_KEY).encryptString(ThreeDes.decryptCode(userpass
                                .getPassword())));
                        reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
                    }
                } else {
                    // A typed username skips any format check; only the password rule is enforced,
                    // with code 1006.
                    if (password == null || password.isEmpty() || password.length() < 6 || password.length() > 20
                            || password.matches(".*[\u4e00-\u9fa5].*")) {
                        UserData userData = new UserData("1006", "密码输入有误！");
                        try {
                            onstatus.onResult(userData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    Blowfish bf = new Blowfish(BLOWFISH_KEY);
                    reqJson.put("userName", username);
                    reqJson.put("password", bf.encryptString(password));
                }

                // Device checks run only after the credentials are built, so a bad password is
                // reported before missing device data.
                reqJson.put("pkgName", pkgName);

                // All three device values must be set in the CHInit config; if any is null the
                // login stops with code 1030.
                if (CHInit.getInstance() == null || CHInit.getInstance().getConfig() == null
                        || CHInit.getInstance().getConfig().getDeviceType() == null
                        || CHInit.getInstance().getConfig().getDeviceCode() == null
                        || CHInit.getInstance().getConfig().getDeviceModel() == null) {
                    UserData userData = new UserData("1030", "设备信息没有设置");
                    try {
                        onstatus.onResult(userData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    // deviceType is written again here, replacing the value put in the
                    // stored-credential branch.
                    reqJson.put("deviceCode", CHInit.getInstance().getConfig().getDeviceCode());
                    reqJson.put("deviceModel", CHInit.getInstance().getConfig().getDeviceModel());
                    reqJson.put("deviceType", CHInit.getInstance().getConfig().getDeviceType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                UserData userData = new UserData("9004", e.getMessage());
                try {
                    onstatus.onResult(userData);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }

            // Sent to the login endpoint through the OnUserStatus overload of getRequest.
            UserAccount.getRequest(NetConstant.INTF_USER_URL, "login", reqJson.toString(), onstatus);
        }
    }

    /**
     * 使用已存储的用户凭证登录
     * 
     * @param pkgName pkgName
     * @param deviceType deviceType
     * @param deviceModel deviceModel
     * @param deviceCode deviceCode
     * @param onstatus onstatus
     */
    public void Login(String pkgName, String deviceType, String deviceModel, String deviceCode,
            OnUserTokenStatus onstatus) {

        // Every device argument and the package name must be non-empty and the callback non-null;
        // otherwise code 9002 is reported, inside a catch of Exception so a failure of that call
        // is only printed.
        if (pkgName == null || pkgName.length() <= 0 || deviceType == null || deviceType.length() <= 0
                || deviceModel == null || deviceModel.length() <= 0 || deviceCode == null || deviceCode.length() <= 0
                || onstatus == null) {
            try {
                onstatus.onResult(new UserTokenInfo("9002", "包名、回调或设备信息设置有误"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        JSONObject reqJson = new JSONObject();

        // Credentials come from the token held by CHInit, not from StoreUnit as in the other
        // Login.
        UserToken userToken = CHInit.getInstance().getUserToken();

        // A missing token, or one whose fields do not decrypt, gives code 1001 with an empty
        // message; decryption is repeated below when the fields are written.
        if (userToken == null || ThreeDes.decryptCode(userToken.getPassword()) == null
                || ThreeDes.decryptCode(userToken.getUserName()) == null) {
            try {
                onstatus.onResult(new UserTokenInfo("1001", ""));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        } else {
            try {
                reqJson.put("pkgName", pkgName);
                reqJson.put("userName", ThreeDes.decryptCode(userToken.getUserName()));
                // The decrypted password is re-encrypted with Blowfish, matching the password
                // format of the other login.
                reqJson.put("password", new Blowfish(BLOWFISH_KEY).encryptString(ThreeDes.decryptCode(userToken
                        .getPassword())));
                reqJson.put("deviceCode", deviceCode);
                reqJson.put("deviceModel", deviceModel);
                reqJson.put("deviceType", deviceType);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    // A JSON failure is reported as 1001, like missing credentials, not as 9004 as
                    // in the other methods.
                    onstatus.onResult(new UserTokenInfo("1001", ""));
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                return;
            }
        }
        // Sent to the login2 endpoint through the OnUserTokenStatus overload, so the result comes
        // back as token data.
        UserAccount.getRequest(NetConstant.INTF_USER_URL, "login2", reqJson.toString(), onstatus);
    }

}
