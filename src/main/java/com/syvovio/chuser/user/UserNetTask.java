/*
 * Runs one user-account request against a remote service off the main thread and hands a typed
 * result to one of three callback interfaces. A constructor picks GET or POST from the request
 * path, ThreeDes-encrypts the parameter and stores which callback to use. onPreExecute calls that
 * callback's onStart, doInBackground performs the call with retries, and onPostExecute casts the
 * result and delivers it. Responses are decrypted and parsed as JSON, and their server code is
 * mapped by transportErr to a local code and message. generateObject builds the result type that
 * matches the request path and token mode, and a successful plain login also stores an encrypted
 * UserToken in CHInit.
 */
package com.syvovio.chuser.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.syvovio.chuser.common.NetBaseData;
import com.syvovio.chuser.common.NetConstant;
import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.init.CHInit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 自定义用户网络请求异步任务
 */
public class UserNetTask extends AsyncTask<String, Void, Object> {

    /**
     * Last response parsed by callServer. generateObject reads it to fill user-info or token
     * fields, so it must be assigned before generateObject builds a success result.
     */
    private JSONObject jObject;
    /**
     * The constructors set exactly one of these three callbacks. The same test (info path, else
     * getToken, else plain) picks the callback again in onPreExecute, generateObject and
     * onPostExecute.
     */
    private OnUserStatus callback;
    private OnUserTokenStatus userTokenCallback;
    private OnUserInfoStatus userInfoCallback;
    private String requestType;
    /**
     * The first constructor sets only one of httppost and httpget. callServer sends httpget
     * whenever it is non-null, otherwise httppost.
     */
    private HttpPost httppost;
    private HttpGet httpget;
    /**
     * Raw, unencrypted login parameter JSON whose "password" field is Blowfish-encrypted. It stays
     * empty for every other path.
     */
    private String passwdInfo = "";
    /**
     * True only when the path was "login2". The result then becomes a UserTokenInfo for
     * userTokenCallback, and the token is not stored in CHInit.
     */
    private Boolean getToken = false;
    private FileBody fileBody;
    StringBody stringBody;
    /**
     * Holds the encrypted parameter in the first constructor but the raw parameter in the upload
     * constructor. A retry of an upload encrypts it again into a new StringBody.
     */
    private String strJson;
    /**
     * Host prefix kept so doInBackground can rebuild the request URL on a retry.
     */
    String url = "";

    public UserNetTask(String hostUrl, String RequestURI, String param, Object callback) {
        Log.v("chuser", "url+requestType" + hostUrl + RequestURI);
        // "login2" is sent to the same "login" endpoint. Only the getToken flag remembers the
        // difference.
        if (RequestURI.equals("login2")) {
            getToken = true;
            RequestURI = "login";
        }
        this.requestType = RequestURI;
        if (RequestURI.equals("login")) {
            this.passwdInfo = param;
        }
        // Encrypted once here. The same ciphertext serves as the GET query value or, later, as the
        // POST body, and it is reused unchanged on every retry.
        strJson = ThreeDes.encryptCode(param);
        // These seven paths go out as GET, with the encrypted JSON appended as the json query
        // parameter. All other paths use POST with the ciphertext as the body.
        if (requestType.equals("logout") || requestType.equals("info/query") || requestType.equals("register/sms") || requestType.equals("login") || requestType.equals("secPhone/query") || requestType.equals("password/retrieve") || requestType.equals("tokencheck")) {
            Log.v("chuser", hostUrl + RequestURI + "?json=" + strJson);
            httpget = new HttpGet(hostUrl + RequestURI + "?json=" + strJson);
        } else {
            httppost = new HttpPost(hostUrl + RequestURI);
        }
        this.url = hostUrl;
        // The callback is cast here, so passing the wrong interface for the path throws
        // ClassCastException at construction time.
        if (requestType.equals("info/update") || requestType.equals("info/query")) {
            this.userInfoCallback = (OnUserInfoStatus) callback;
        } else {
            if (getToken) {
                this.userTokenCallback = (OnUserTokenStatus) callback;
            } else {
                this.callback = (OnUserStatus) callback;
            }
        }
    }

    /**
    * @Description 构造函数，用于上传图片文件
    */
    public UserNetTask(String hostUrl, String RequestURI, String param, FileBody body, Object callback) {
        Log.v("chuser", "url+requestType" + hostUrl + RequestURI);
        // No "login2" handling here, so getToken stays false and generateObject returns a
        // UserData.
        this.requestType = RequestURI;
        this.url = hostUrl;
        httppost = new HttpPost(hostUrl + RequestURI);
        // The raw parameter is kept so doInBackground can build a new encrypted StringBody for
        // each retry.
        strJson = param;
        try {
            // If StringBody creation throws, the exception is only printed and stringBody stays
            // null.
            stringBody = new StringBody(ThreeDes.encryptCode(param));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        fileBody = body;
        this.callback = (OnUserStatus) callback;
    }

    /**
    * @Description 发起请求
    */
    private Object callServer(String params) throws org.apache.http.client.ClientProtocolException, IOException, JSONException {
        Object ret;
        // A POST gets the encrypted JSON as a UTF-8 entity with a fixed User-Agent header. A GET
        // already carries its data in the URL.
        if (httppost != null) {
            Header[] httpHeader = { new BasicHeader(HTTP.USER_AGENT, "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727; CIBA)") };
            StringEntity reqEntity = new StringEntity(params, HTTP.UTF_8);
            reqEntity.setContentType("application/json");
            httppost.setEntity(reqEntity);
            httppost.setHeaders(httpHeader);
        }
            // A new client is built for each attempt, with connect and read timeouts both taken
            // from NetConstant.HTTP_RUNTIME, and it is shut down once a response has been handled.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, NetConstant.HTTP_RUNTIME);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, NetConstant.HTTP_RUNTIME);
            if (httppost != null) {
                Log.v("chuser", httppost.getURI().toString());
            }
            // httpget takes priority, so a task built for GET never sends its POST even if
            // httppost were set.
            HttpResponse response = httpClient.execute(httpget == null ? httppost : httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.v("chuser", statusCode + "");
            // Only HTTP 200 is parsed. The body is ThreeDes-decrypted before JSON parsing, and a
            // parse failure throws JSONException, which doInBackground turns into 9006 and
            // retries.
            if (statusCode == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                strResult = ThreeDes.decryptCode(strResult);
                jObject = new JSONObject(strResult);
                if (jObject == null) {
                    ret = generateObject("9006", "未知异常");
                } else {
                    // getString throws if the response has no "code" field, which doInBackground
                    // handles the same way as any other failure.
                    String code = jObject.getString("code");
                    // Logout always deletes the stored token and sends the relogin broadcast,
                    // whatever the server code. A server code of 00103 is reported as 1038, and
                    // any other code counts as success.
                    if (requestType.equals("logout")) {
                        CHInit.getInstance().deleteUserToken();
                        if (code.equalsIgnoreCase("00103")) {
                            ret = generateObject("1038", "同类型设备已登录");
                        } else {
                            ret = generateObject("9000", "注销成功");
                        }
                        Intent intent = new Intent(NetConstant.ONE_LOGOUT_OTHER_RELOGIN);
                        CHInit.getInstance().getContext().sendBroadcast(intent);
                    } else if (code.equalsIgnoreCase("00000")) {
                        if (requestType.equals("secPhone/query")) {
                            ret = generateObject("9000", jObject.getString("secPhoneNum"));
                        } else {
                            ret = generateObject("9000", jObject.getString("msg"));
                        }
                        // Only a plain login with a non-empty parameter caches the response in
                        // UserUtils and stores credentials. Token-mode logins get them through
                        // generateObject instead.
                        if (!getToken && requestType.equals("login") && !passwdInfo.equals("")) {
                            UserUtils.userInfoJson = jObject;
                            JSONObject jobj = new JSONObject(passwdInfo);
                            Blowfish bl = new Blowfish(UserAccount.BLOWFISH_KEY);
                            // The Blowfish-encrypted password from the request is decrypted. Then
                            // password, token and user name are each ThreeDes-encrypted before
                            // CHInit keeps them.
                            String passwd = bl.decryptString(jobj.getString("password"));
                            String token = jObject.getString("userToken");
                            String userName = jObject.getString("userName");
                            UserToken userToken = new UserToken(ThreeDes.encryptCode(token), ThreeDes.encryptCode(userName), ThreeDes.encryptCode(passwd));
                            CHInit.getInstance().setUserToken(userToken);
                            Intent intent = new Intent(NetConstant.ONE_LOGOUT_OTHER_RELOGIN);
                            CHInit.getInstance().getContext().sendBroadcast(intent);
                        }
                    } else {
                        // The error number is characters 2 to 4 of the code. For example, "00015"
                        // gives "015", which is 15 and maps to 1012; "00103" gives 103, which maps
                        // to 1038.
                        ret = transportErr(Integer.parseInt(code.substring(2, 5)));
                    }
                }
            } else if (statusCode == HttpStatus.SC_NO_CONTENT) {
                // HTTP 204 is reported as 9003. Any other non-200 status becomes 9005 with the
                // status line as its message.
                ret = generateObject("9003", "无法连接到服务器");
            } else {
                ret = generateObject("9005", response.getStatusLine().toString());
            }
            httpClient.getConnectionManager().shutdown();

        return ret;
    }

    /**
     * Builds the result object for this task's mode. Info paths get a UserDataInfo filled from
     * jObject when it is set, token mode gets a UserTokenInfo, and all others get a UserData.
     * Because jObject is set by any parsed response, error results built after parsing also carry
     * those parsed fields.
     */
    public Object generateObject(String code, String msg) {
        if (requestType.equals("info/update") || requestType.equals("info/query")) {
            UserDataInfo info = new UserDataInfo(code, msg);
            if (jObject != null) {
                UserUtils.jsonToUserInfo(info.getUserInfo(), jObject);
            }
            return info;
        } else {
            if (getToken) {

                // In token mode the credentials are returned to the caller rather than saved in
                // CHInit.
                UserTokenInfo infoToken = new UserTokenInfo(code, msg);
                UserToken returnobj = new UserToken();
                if (jObject != null) {
                    try {
                        // passwdInfo is parsed again here. On JSONException the token is left
                        // unset, but infoToken is still returned with the given code and message.
                        JSONObject jobj = new JSONObject(passwdInfo);
                        Blowfish bl = new Blowfish(UserAccount.BLOWFISH_KEY);
                        String passwd = bl.decryptString(jobj.getString("password"));
                        // Unlike the CHInit copy stored by callServer, this copy holds the plain
                        // password, token and user name.
                        returnobj.setPassword(passwd);
                        returnobj.setToken(jObject.getString("userToken"));
                        returnobj.setUserName(jObject.getString("userName"));
                        infoToken.setUserToken(returnobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return infoToken;
            } else {
                return new UserData(code, msg);
            }

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. onStart declares RemoteException, which is
        // only printed, so execution continues.
        try {
            if (requestType.equals("info/update") || requestType.equals("info/query")) {
                this.userInfoCallback.onStart();
            } else {
                if (getToken) {
                    this.userTokenCallback.onStart();
                } else {
                    this.callback.onStart();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Object doInBackground(String... params) {
        // Attempts run while times is 5, 4, 3, 2, 1 and 0, which is up to six in all. The
        // decrement after each attempt ends the loop once times reaches -1.
        int times = 5;
        boolean hasGet;
        Object ret = new Object();
        do {
            // Cleared on every pass, so hasGet is true only if this attempt returned without an
            // exception.
            hasGet = false;
            try {
                if (requestType.equals("icon/upload")) {
                    ret = callIconServer();
                } else {
                    ret = callServer(strJson);
                }
                hasGet = true;
            } catch (Exception e) {
                hasGet = false;
                e.printStackTrace();
                // A timeout is recognised only by the exception's text containing "Timeout". Every
                // other exception is reported as 9006.
                if (e.toString().contains("Timeout")) {
                    ret = generateObject("9009", "连接超时,请稍后重试");
                } else {
                    ret = generateObject("9006", "未知异常");
                }
                // A fresh request object is built for the next attempt. callServer sets the POST
                // entity and header again, so only the URL is needed here.
                if (times > 0 && !requestType.equals("icon/upload")) {
                    if (requestType.equals("logout") || requestType.equals("info/query") || requestType.equals("register/sms") || requestType.equals("login") || requestType.equals("secPhone/query") || requestType.equals("password/retrieve") || requestType.equals("tokencheck")) {
                        Log.v("chuser", url + requestType + "?json=" + strJson);
                        httpget = new HttpGet(url + requestType + "?json=" + strJson);
                    } else {
                        httppost = new HttpPost(url + requestType);
                    }
                } else if (times > 0 && requestType.equals("icon/upload")) {
                    // A retried upload also needs a new StringBody, built from the raw strJson
                    // this constructor kept.
                    httppost = new HttpPost(url + requestType);
                    try {
                        stringBody = new StringBody(ThreeDes.encryptCode(strJson));
                    } catch (UnsupportedEncodingException e1) {

                        e.printStackTrace();
                    }
                }
            }
            Log.v("chuser", "times:" + times);
            // The loop ends after a successful attempt or when times drops below zero.
            // register/sms and password/retrieve always stop after their first attempt, so they
            // are never resent.
            times--;
        } while (times >= 0 && !requestType.equals("register/sms") && !requestType.equals("password/retrieve") && !hasGet);

        // ret is the last attempt's result. Every pass assigns it, either from the server call or
        // from generateObject in the catch block, so the initial placeholder is never returned.
        return ret;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread. The result is cast to the type generateObject builds for this
        // mode, and a RemoteException from onResult is only printed.
        super.onPostExecute(result);
        if (requestType.equals("info/update") || requestType.equals("info/query")) {
            try {
                this.userInfoCallback.onResult((UserDataInfo) result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (getToken) {
                try {
                    this.userTokenCallback.onResult((UserTokenInfo) result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    this.callback.onResult((UserData) result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a multipart POST with a "json" part holding the encrypted parameter and an "image"
     * part holding the file. On success the message is the imgURL field of the decrypted response.
     */
    private Object callIconServer() throws ClientProtocolException, IOException, JSONException {
        Object ret;
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("json", stringBody);
        reqEntity.addPart("image", fileBody);
        httppost.setEntity(reqEntity);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, NetConstant.HTTP_RUNTIME);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, NetConstant.HTTP_RUNTIME);
        Log.v("chuser", httppost.getURI().toString());
        HttpResponse response = httpClient.execute(httppost);
        int statusCode = response.getStatusLine().getStatusCode();
        Log.v("chuser", statusCode + "");
        if (statusCode == HttpStatus.SC_OK) {
            String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            strResult = ThreeDes.decryptCode(strResult);
            // 将这个Json解析到实体中

            Log.i("chuser", strResult);
            // This local variable hides the field, so the field jObject stays null and
            // generateObject adds no parsed data for uploads.
            JSONObject jObject = new JSONObject(strResult);
            String code = jObject.getString("code");
            if (code.equalsIgnoreCase("00000")) {
                ret = generateObject("9000", jObject.getString("imgURL"));
            } else {
                // Error codes are decoded the same way as in callServer, from characters 2 to 4 of
                // the code.
                ret = transportErr(Integer.parseInt(code.substring(2, 5)));
            }
        } else if (statusCode == HttpStatus.SC_NO_CONTENT) {
            ret = generateObject("9003", "无法连接到服务器");
        } else {
            // Unlike callServer, any other status here gets a fixed message instead of the status
            // line.
            ret = generateObject("9005", "未知异常");
        }
        httpClient.getConnectionManager().shutdown();

        return ret;
    }

    /**
     * Maps the numeric server error to a local code and message using single values and inclusive
     * ranges. For example, 17 falls in 16 to 18 and gives 1002, and 50 falls in 49 to 55 and gives
     * 1029. Unlisted numbers such as 57, 62 to 80 or 100 fall through to 9006.
     */
    public Object transportErr(int code) {
        Object ret = null;
        if (code == 1) {
            ret = generateObject("9007", "数据库异常");
        } else if (code >= 2 && code <= 4) {
            ret = generateObject("9004", "Json数据异常");
        } else if (code >= 5 && code <= 9) {
            ret = generateObject("9008", "应用包名错误");
        } else if (code == 10) {
            ret = generateObject("1026", "手机号不合法");
        } else if (code == 11) {
            ret = generateObject("1007", "发送短信失败");
        } else if (code == 12) {
            ret = generateObject("1010", "短信验证码错误");
        } else if (code == 13) {
            ret = generateObject("1009", "短信验证码过期");
        } else if (code == 14) {
            ret = generateObject("1011", "没有找到手机对应的验证码");
        } else if (code == 15) {
            ret = generateObject("1012", "用户不存在");
        } else if (code >= 16 && code <= 18) {
            ret = generateObject("1002", "密码错误");
        } else if (code >= 19 && code <= 21) {
            ret = generateObject("1014", "登录状态无效");
        } else if (code == 22 || code == 46) {
            ret = generateObject("1015", "注销失败");
        } else if (code == 23) {
            ret = generateObject("1013", "用户已存在");
        } else if (code >= 24 && code <= 26) {
            ret = generateObject("1005", "用户格式错误");
        } else if (code >= 27 && code <= 31) {
            ret = generateObject("1006", "密码格式错误");
        } else if (code >= 32 && code <= 33) {
            ret = generateObject("1016", "昵称格式错误");
        } else if (code >= 34 && code <= 35) {
            ret = generateObject("1017", "真实姓名格式错误");
        } else if (code == 36) {
            ret = generateObject("1018", "生日信息不合法");
        } else if (code == 37) {
            ret = generateObject("1019", "地址信息不合法");
        } else if (code == 38) {
            ret = generateObject("1020", "性别信息不合法");
        } else if (code == 39) {
            ret = generateObject("1021", "血型信息不合法");
        } else if (code == 40) {
            ret = generateObject("1022", "电子邮件信息不合法");
        } else if (code == 41) {
            ret = generateObject("1023", "QQ号不合法");
        } else if (code == 42) {
            ret = generateObject("1024", "星座不合法");
        } else if (code == 43) {
            ret = generateObject("1025", "属相不合法");
        } else if (code == 44) {
            ret = generateObject("1026", "电话号码不合法");
        } else if (code == 45) {
            ret = generateObject("1027", "个人信息不合法");
        } else if (code == 47 || code == 48) {
            ret = generateObject("1028", "request错误");
        } else if (code >= 49 && code <= 55) {
            ret = generateObject("1029", "图片上传失败");
        } else if (code == 56) {
            ret = generateObject("1030", "设备信息不合法");
        } else if (code == 58 || code == 59) {
            ret = generateObject("1031", "应用名不合法");
        } else if (code == 60 || code == 61) {
            ret = generateObject("1032", "应用名不合法");
        } else if (code == 82) {
            ret = generateObject("1033", "更新密保手机失败");
        } else if (code == 81) {
            ret = new UserData("1036", "密保手机未设置");
        } else if (code == 99) {
            ret = generateObject("1034", "密保手机不正确");
        } else if (code == 83) {
            ret = generateObject("1035", "已经设置密保手机");
        } else if (code == 103) {
            // Reports the same local code 1038 that callServer gives a logout answered with 00103.
            ret = generateObject("1038", "您的账号在另一地点登陆，如非本人操作，请修改密码");
            Log.i("chuser", "同类型设备已登录");
        } else {
            ret = generateObject("9006", "未知异常");
        }
        return ret;
    }

}
