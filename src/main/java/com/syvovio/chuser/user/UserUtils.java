/*
 * Converts between a UserInfo object and a flat org.json JSONObject of profile fields. putJson
 * writes the editable profile fields into a request object supplied by the caller and leaves out
 * any field equal to the empty string. jsonToUserInfo reads a reply object back into a UserInfo
 * one key at a time. The two are not symmetric: jsonToUserInfo also reads userName, iconURL, id
 * and thirdID, which putJson does not write. Both change their arguments in place, return nothing,
 * and do not check their arguments for null.
 */
package com.syvovio.chuser.user;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtils {
    public static JSONObject userInfoJson = null;

    public UserUtils() {
    }

    /**
     * Adds one key per profile field to reqJson, using the wire names, so qq, msn and weibo are
     * lower case even though their getters are not. A field holding the empty string is left out,
     * so a blank value cannot be sent this way. A JSONException from put reaches the caller and
     * leaves the keys already written in reqJson.
     */
    public static void putJson(JSONObject reqJson, UserInfo userInfo) throws JSONException {
        // The literal comes first in equals, so a null getter result does not throw here; it
        // passes the test and goes to put unfiltered.
        if(!"".equals(userInfo.getNickName())) {
            reqJson.put("nickName", userInfo.getNickName());
        }

        if(!"".equals(userInfo.getFingerPrint())) {
            reqJson.put("fingerPrint", userInfo.getFingerPrint());
        }

        if(!"".equals(userInfo.getFingerURL())) {
            reqJson.put("fingerURL", userInfo.getFingerURL());
        }

        if(!"".equals(userInfo.getRealName())) {
            reqJson.put("realName", userInfo.getRealName());
        }

        if(!"".equals(userInfo.getBirthday())) {
            reqJson.put("birthday", userInfo.getBirthday());
        }

        if(!"".equals(userInfo.getLocation())) {
            reqJson.put("location", userInfo.getLocation());
        }

        if(!"".equals(userInfo.getSex())) {
            reqJson.put("sex", userInfo.getSex());
        }

        if(!"".equals(userInfo.getBloodType())) {
            reqJson.put("bloodType", userInfo.getBloodType());
        }

        if(!"".equals(userInfo.getEmail())) {
            reqJson.put("email", userInfo.getEmail());
        }

        // QQ is sent under the lower-case key qq, the same key jsonToUserInfo reads back.
        if(!"".equals(userInfo.getQQ())) {
            reqJson.put("qq", userInfo.getQQ());
        }

        if(!"".equals(userInfo.getMSN())) {
            reqJson.put("msn", userInfo.getMSN());
        }

        if(!"".equals(userInfo.getWechat())) {
            reqJson.put("wechat", userInfo.getWechat());
        }

        if(!"".equals(userInfo.getWeiBo())) {
            reqJson.put("weibo", userInfo.getWeiBo());
        }

        if(!"".equals(userInfo.getUniversity())) {
            reqJson.put("university", userInfo.getUniversity());
        }

        if(!"".equals(userInfo.getMajor())) {
            reqJson.put("major", userInfo.getMajor());
        }

        if(!"".equals(userInfo.getSign())) {
            reqJson.put("sign", userInfo.getSign());
        }

        if(!"".equals(userInfo.getChineseZodiac())) {
            reqJson.put("chineseZodiac", userInfo.getChineseZodiac());
        }

        // Like every key here, phoneNum appears in the request only when the field is not the
        // empty string, so a missing key means the field was empty.
        if(!"".equals(userInfo.getPhoneNum())) {
            reqJson.put("phoneNum", userInfo.getPhoneNum());
        }

        // This is the last field written; a JSONObject keeps no key order, so the order of these
        // puts has no effect on the result.
        if(!"".equals(userInfo.getPersonalInfo())) {
            reqJson.put("personalInfo", userInfo.getPersonalInfo());
        }

    }

    /**
     * Copies each known key found in jObject into userInfo through its setter. An absent key
     * leaves the matching field untouched, so applying a partial reply merges it over the values
     * already held. Each key has its own try, so a value rejected by getString is printed and
     * skipped, later keys are still read, and no exception reaches the caller.
     */
    public static void jsonToUserInfo(UserInfo userInfo, JSONObject jObject) {
        // has() guards getString, which throws when the key is missing, so a missing key costs no
        // stack trace.
        if(jObject.has("userName")) {
            try {
                userInfo.setUserName(jObject.getString("userName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("nickName")) {
            try {
                userInfo.setNickName(jObject.getString("nickName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("fingerPrint")) {
            try {
                userInfo.setFingerPrint(jObject.getString("fingerPrint"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("fingerURL")) {
            try {
                userInfo.setFingerURL(jObject.getString("fingerURL"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("realName")) {
            try {
                userInfo.setRealName(jObject.getString("realName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("birthday")) {
            try {
                userInfo.setBirthday(jObject.getString("birthday"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("location")) {
            try {
                userInfo.setLocation(jObject.getString("location"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("sex")) {
            try {
                userInfo.setSex(jObject.getString("sex"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("bloodType")) {
            try {
                userInfo.setBloodType(jObject.getString("bloodType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("email")) {
            try {
                userInfo.setEmail(jObject.getString("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // qq, msn and weibo are read with the same lower-case names that putJson writes.
        if(jObject.has("qq")) {
            try {
                userInfo.setQQ(jObject.getString("qq"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("msn")) {
            try {
                userInfo.setMSN(jObject.getString("msn"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("wechat")) {
            try {
                userInfo.setWechat(jObject.getString("wechat"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("weibo")) {
            try {
                userInfo.setWeiBo(jObject.getString("weibo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("university")) {
            try {
                userInfo.setUniversity(jObject.getString("university"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("major")) {
            try {
                userInfo.setMajor(jObject.getString("major"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("sign")) {
            try {
                userInfo.setSign(jObject.getString("sign"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("chineseZodiac")) {
            try {
                userInfo.setChineseZodiac(jObject.getString("chineseZodiac"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("phoneNum")) {
            try {
                userInfo.setPhoneNum(jObject.getString("phoneNum"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jObject.has("personalInfo")) {
            try {
                userInfo.setPersonalInfo(jObject.getString("personalInfo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // iconURL, id and thirdID are only read here; putJson does not send them back.
        if(jObject.has("iconURL")) {
            try {
                userInfo.setIconURL(jObject.getString("iconURL"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The server key id is stored through setUserId; for example, a reply containing "id":"42"
        // sets the user id to "42".
        if(jObject.has("id")) {
            try {
                userInfo.setUserId(jObject.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // thirdID is the last key read; keys in jObject that are not named in this method are
        // ignored.
        if(jObject.has("thirdID")) {
            try {
                userInfo.setThirdID(jObject.getString("thirdID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
