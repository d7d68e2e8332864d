/*
 * Stand-in for the user-center server (usercenter.example / accounts.example / ucenter.example,
 * port 8009), which can't be had here. It is not the real server: it keeps users, SMS codes,
 * tokens, friends and apps in memory and speaks the protocol that the client code in
 * com.syvovio.chuser already speaks: GET ?json=<3DES> or a 3DES POST body (multipart for
 * icon/upload), replies in 3DES JSON with "code" ("00000" when done, else "00" + error number)
 * and "msg". The SMS gateway is a device and is not rebuilt: every text it would send is
 * printed on the console (and kept as the last text for that phone).
 *
 * Start alone: MAVEN_OPTS=-Djdk.net.hosts.file=stubs/hosts mvn -q test-compile exec:java
 *   -Dexec.classpathScope=test -Dexec.mainClass=usercenter.UserCenterStandIn
 *   [-Dexec.arguments=app.apk,2.0,2,remarks]   (comma-separated: exec.args would also reach
 *   the build's own aidl and aapt steps)
 */
package usercenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.user.Blowfish;
import com.syvovio.chuser.user.UserAccount;
import com.syvovio.maccountcenter.common.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;

public class UserCenterStandIn {

    static final String USER = "/cuc/user_api/user/";
    static final String FRIEND = "/cuc/friend_api/friend/";
    static final String APP = "/cuc/app_api/app/";
    static final long SMS_VALID_MS = 10 * 60 * 1000;
    static final String[] PROFILE = { "nickName", "fingerPrint", "fingerURL", "realName", "birthday", "location",
            "sex", "bloodType", "email", "qq", "msn", "wechat", "weibo", "university", "major", "sign",
            "chineseZodiac", "phoneNum", "personalInfo" };

    // error numbers, as UserNetTask.transportErr and FriendNetTask.onPostExecute read them
    static final int NOT_PUBLISHED = 1, SMS_WRONG = 12, SMS_EXPIRED = 13, SMS_NONE = 14, NO_USER = 15, WRONG_PASSWORD = 16;
    /** an invalid login state: UserNetTask reads 19-21 so, FriendNetTask 20-22 */
    static final int BAD_TOKEN = 20;
    static final int USER_EXISTS = 23, NO_IMAGE = 49, SEC_PHONE_UNSET = 81, SEC_PHONE_SET = 83, NO_REQUEST = 84, NOT_SEC_PHONE = 99;

    static class User {
        String name;
        String password;
        String secPhone;
        JSONObject profile = new JSONObject();
        Map<String, String> tokens = new HashMap<>();
        Map<String, String> friends = new LinkedHashMap<>();
    }

    static class FriendRequest {
        User from;
        User to;
        String content;
        String time;
        int result;
    }

    private final HttpServer server;
    private final File apk;
    private final String versionName;
    private final String versionCode;
    private final String remark;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final List<FriendRequest> requests = new ArrayList<>();
    private final TreeSet<String> apps = new TreeSet<>();

    /** Listens on 127.0.0.1:8009; apk (may be null) is the newest version, published under versionName. */
    public UserCenterStandIn(File apk, String versionName, String versionCode, String remark) throws IOException {
        this.apk = apk;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.remark = remark;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8009), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        File apk = args.length > 0 ? new File(args[0]) : null;
        new UserCenterStandIn(apk, args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null,
                args.length > 3 ? args[3] : "");
        System.out.println("user-center stand-in listening on 127.0.0.1:8009");
    }

    public void stop() {
        server.stop(0);
    }

    /** The last text the SMS gateway sent to this phone. */
    public synchronized String lastSms(String phone) {
        return lastSms.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(APP + "download/")) {
                download(ex);
                return;
            }
            JSONObject req = JSONObject.parseObject(ThreeDes.decryptCode(requestText(ex)));
            JSONObject reply;
            synchronized (this) {
                if (req.getString("pkgName") != null) {
                    apps.add(req.getString("pkgName"));
                }
                reply = dispatch(path, req, ex);
            }
            if (!reply.containsKey("msg")) {
                reply.put("msg", reply.getString("code").equals("00000") ? "success" : "failure");
            }
            send(ex, 200, ThreeDes.encryptCode(reply.toJSONString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private String requestText(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            String query = ex.getRequestURI().getRawQuery();
            return query.substring(query.indexOf("json=") + 5);
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            return body;
        }
        for (String part : body.split("--" + type.replaceAll(".*boundary=([^;]+).*", "$1"))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0) {
                continue;
            }
            String content = part.substring(start + 4, part.length() - 2);
            if (part.substring(0, start).contains("name=\"json\"")) {
                ex.setAttribute("json", content);
            } else if (part.substring(0, start).contains("name=\"image\"")) {
                ex.setAttribute("image", content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return (String) ex.getAttribute("json");
    }

    private JSONObject dispatch(String path, JSONObject req, HttpExchange ex) {
        if (path.equals(USER + "register/sms")) {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(req.getString("phoneNum"), code);
            smsSentAt.put(req.getString("phoneNum"), System.currentTimeMillis());
            sendSms(req.getString("phoneNum"), code);
            return ok();
        }
        if (path.equals(USER + "register/byphone")) {
            int smsErr = useSmsCode(req.getString("userName"), req.getString("sms"));
            if (smsErr != 0) {
                return fail(smsErr);
            }
            return register(req.getString("userName"), req.getString("password"), req);
        }
        if (path.equals(USER + "register/notphone")) {
            return register(req.getString("userName"), req.getString("password"), req);
        }
        if (path.equals(USER + "register/oneKey")) {
            String password = newPassword();
            JSONObject reply = register(req.getString("phoneNum"), new Blowfish(UserAccount.BLOWFISH_KEY)
                    .encryptString(password), req);
            if (reply.getString("code").equals("00000")) {
                sendSms(req.getString("phoneNum"), password);
            }
            return reply;
        }
        if (path.equals(USER + "login")) {
            User u = users.get(req.getString("userName"));
            if (u == null) {
                return fail(NO_USER);
            }
            if (!u.password.equals(req.getString("password"))) {
                return fail(WRONG_PASSWORD);
            }
            String token = UUID.randomUUID().toString();
            u.tokens.put(req.getString("deviceType"), token);
            return profile(u).fluentPut("userToken", token);
        }
        if (path.equals(USER + "password/retrieve")) {
            User u = users.get(req.getString("userName"));
            if (u == null) {
                return fail(NO_USER);
            }
            if (u.secPhone == null) {
                return fail(SEC_PHONE_UNSET);
            }
            if (!u.secPhone.equals(req.getString("secPhoneNum"))) {
                return fail(NOT_SEC_PHONE);
            }
            String password = newPassword();
            u.password = new Blowfish(UserAccount.BLOWFISH_KEY).encryptString(password);
            sendSms(u.secPhone, password);
            return ok();
        }
        if (path.equals(APP + "version")) {
            return version(ex);
        }

        // every other call is made by a logged-in user
        User u = users.get(req.getString("userName"));
        if (u == null || req.getString("userToken") == null
                || !req.getString("userToken").equals(u.tokens.get(req.getString("deviceType")))) {
            return fail(BAD_TOKEN);
        }
        switch (path.substring(path.indexOf("_api/") + 5)) {
        case "user/tokencheck":
            return ok();
        case "user/logout":
            u.tokens.remove(req.getString("deviceType"));
            return ok();
        case "user/info/query":
            return profile(u);
        case "user/info/update":
            copyProfile(req, u);
            return profile(u);
        case "user/secPhone/add":
            if (u.secPhone != null) {
                return fail(SEC_PHONE_SET);
            }
            u.secPhone = req.getString("secPhoneNum");
            return ok();
        case "user/secPhone/modify":
            if (u.secPhone == null) {
                return fail(SEC_PHONE_UNSET);
            }
            int smsErr = useSmsCode(req.getString("secPhoneNum"), req.getString("sms"));
            if (smsErr != 0) {
                return fail(smsErr);
            }
            u.secPhone = req.getString("secPhoneNum");
            return ok();
        case "user/secPhone/query":
            return u.secPhone == null ? fail(SEC_PHONE_UNSET) : ok().fluentPut("secPhoneNum", u.secPhone);
        case "user/icon/upload":
            byte[] image = (byte[]) ex.getAttribute("image");
            if (image == null || image.length == 0) {
                return fail(NO_IMAGE);
            }
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + USER + "icon/" + u.profile.getString("id")
                    + "." + req.getString("format");
            u.profile.put("iconURL", url);
            return ok().fluentPut("imgURL", url);
        case "user/password/modify":
            if (!u.password.equals(req.getString("oldPwd"))) {
                return fail(WRONG_PASSWORD);
            }
            u.password = req.getString("newPwd");
            return ok();
        case "user/bindids":
            u.profile.put("thirdID", req.getString("thirdID"));
            return ok();
        case "user/find":
            User found = users.get(req.getString("friendName"));
            return found == null ? fail(NO_USER) : profile(found);
        case "friend/add":
            User to = users.get(req.getString("recUserName"));
            if (to == null) {
                return fail(NO_USER);
            }
            FriendRequest fr = new FriendRequest();
            fr.from = u;
            fr.to = to;
            fr.content = req.getString("reqContent");
            fr.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            requests.add(fr);
            return ok();
        case "friend/response":
            return respond(u, req);
        case "friend/drop":
            for (Object name : req.getJSONArray("friendNameList")) {
                u.friends.remove(name);
                if (users.containsKey(name)) {
                    users.get(name).friends.remove(u.name);
                }
            }
            return ok();
        case "friend/request":
            return ok().fluentPut("reqList", friendRequests(u));
        case "friend/list":
            return friendList(u, req.getJSONObject("page"));
        case "friend/recommend":
            JSONArray userList = new JSONArray();
            for (User other : users.values()) {
                if (other != u && !u.friends.containsKey(other.name)
                        && req.getJSONArray("phoneNumList").contains(other.profile.getString("phoneNum"))) {
                    userList.add(new JSONObject().fluentPut("userName", other.name)
                            .fluentPut("nickName", other.profile.getString("nickName"))
                            .fluentPut("iconURL", other.profile.getString("iconURL"))
                            .fluentPut("id", other.profile.getString("id")));
                }
            }
            return ok().fluentPut("userList", userList);
        case "app/list":
            JSONArray appList = new JSONArray();
            for (String app : page(new ArrayList<>(apps), req.getJSONObject("page"))) {
                appList.add(new JSONObject().fluentPut("pkgName", app));
            }
            return ok().fluentPut("appList", appList);
        default:
            throw new IllegalArgumentException("no such call: " + path);
        }
    }

    private JSONObject register(String name, String password, JSONObject req) {
        if (users.containsKey(name)) {
            return fail(USER_EXISTS);
        }
        User u = new User();
        u.name = name;
        u.password = password;
        u.profile.put("id", String.valueOf(users.size() + 1));
        if (name.matches("1[0-9]{10}")) {
            u.profile.put("phoneNum", name);
        }
        copyProfile(req, u);
        users.put(name, u);
        return ok();
    }

    private void copyProfile(JSONObject req, User u) {
        for (String key : PROFILE) {
            if (req.containsKey(key)) {
                u.profile.put(key, req.getString(key));
            }
        }
    }

    private JSONObject profile(User u) {
        return ok().fluentPutAll(u.profile).fluentPut("userName", u.name);
    }

    /** 0 when the code is the one last sent to the phone and still valid; it can be used once. */
    private int useSmsCode(String phone, String code) {
        if (!smsCodes.containsKey(phone)) {
            return SMS_NONE;
        }
        if (System.currentTimeMillis() - smsSentAt.get(phone) > SMS_VALID_MS) {
            return SMS_EXPIRED;
        }
        if (!smsCodes.get(phone).equals(code)) {
            return SMS_WRONG;
        }
        smsCodes.remove(phone);
        return 0;
    }

    private void sendSms(String phone, String text) {
        lastSms.put(phone, text);
        System.out.println("SMS to " + phone + ": " + text);
    }

    private String newPassword() {
        return String.format("%08d", random.nextInt(100000000));
    }

    private JSONObject respond(User u, JSONObject req) {
        for (FriendRequest fr : requests) {
            if (fr.to == u && fr.result == 0 && fr.from.name.equals(req.getString("reqUserName"))) {
                fr.result = req.getIntValue("dealFlag");
                if (fr.result == 1) {
                    u.friends.put(fr.from.name, req.getString("remark"));
                    fr.from.friends.put(u.name, "");
                }
                return ok();
            }
        }
        return fail(NO_REQUEST);
    }

    private JSONArray friendRequests(User u) {
        JSONArray list = new JSONArray();
        for (FriendRequest fr : requests) {
            if (fr.from == u || fr.to == u) {
                list.add(new JSONObject().fluentPut("requsername", fr.from.name)
                        .fluentPut("reqNickName", fr.from.profile.getString("nickName"))
                        .fluentPut("reqIconURL", fr.from.profile.getString("iconURL"))
                        .fluentPut("recusername", fr.to.name)
                        .fluentPut("recNickName", fr.to.profile.getString("nickName"))
                        .fluentPut("recIconURL", fr.to.profile.getString("iconURL"))
                        .fluentPut("reqcontent", fr.content).fluentPut("reqtime", fr.time)
                        .fluentPut("dealresult", fr.result));
            }
        }
        return list;
    }

    private JSONObject friendList(User u, JSONObject page) {
        List<JSONObject> friends = new ArrayList<>();
        for (Map.Entry<String, String> f : u.friends.entrySet()) {
            JSONObject p = users.get(f.getKey()).profile;
            friends.add(new JSONObject().fluentPut("userName", f.getKey()).fluentPut("remark", f.getValue())
                    .fluentPut("nickName", p.getString("nickName")).fluentPut("friendiconURL", p.getString("iconURL"))
                    .fluentPut("id", p.getString("id")).fluentPut("thirdID", p.getString("thirdID")));
        }
        String attr = page.getString("orderattr");
        Comparator<JSONObject> order = Comparator.comparing(f -> String.valueOf(f.getString(attr)));
        friends.sort("desc".equalsIgnoreCase(page.getString("ordertype")) ? order.reversed() : order);
        JSONObject pageReply = new JSONObject().fluentPut("totalRecords", friends.size()).fluentPut("orderattr", attr)
                .fluentPut("ordertype", page.getString("ordertype")).fluentPut("isAll", page.getBooleanValue("isAll"));
        return ok().fluentPut("page", pageReply).fluentPut("friendList", page(friends, page));
    }

    private static <T> List<T> page(List<T> all, JSONObject page) {
        if (page.getBooleanValue("isAll")) {
            return all;
        }
        int start = Math.min(page.getIntValue("start"), all.size());
        return all.subList(start, Math.min(start + page.getIntValue("offset"), all.size()));
    }

    private JSONObject version(HttpExchange ex) {
        if (apk == null) {
            return fail(NOT_PUBLISHED).fluentPut("msg", "no version published");
        }
        String md5 = Util.getMd5OfFile(apk.getPath());
        JSONObject appVersion = new JSONObject().fluentPut("relativeVer", versionName)
                .fluentPut("absoluteVer", versionCode).fluentPut("remark", remark).fluentPut("md5", md5)
                .fluentPut("downloadPath", "http://" + ex.getRequestHeaders().getFirst("Host") + APP + "download/"
                        + md5 + ".apk");
        return ok().fluentPut("appVersion", appVersion);
    }

    /** Serves the published APK, from the offset of a "Range: bytes=N-" header when there is one. */
    private void download(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            if (from >= file.length()) {
                send(ex, 416, new byte[0]);
                return;
            }
            byte[] rest = new byte[(int) (file.length() - from)];
            file.seek(from);
            file.readFully(rest);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/"
                    + file.length());
            send(ex, range == null ? 200 : 206, rest);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("code", "00000");
    }

    private static JSONObject fail(int error) {
        return new JSONObject().fluentPut("code", String.format("%05d", error));
    }
}
