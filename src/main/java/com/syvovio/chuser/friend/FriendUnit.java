/*
 * Sends friend, app-list and user-lookup requests for the signed-in user and reports each outcome
 * through a caller-supplied callback. Every public method runs the same steps, though the order of
 * the argument and token checks varies. Each one tests connectivity with
 * Common.isNetworkConnected, checks its arguments, reads the UserToken from the CHInit singleton
 * and decrypts the stored name and token with ThreeDes.decryptCode. It then builds a JSON request,
 * encrypts it with ThreeDes.encryptCode and hands it to a getRequest overload that starts a
 * FriendNetTask. Early exits deliver a result object built from a fixed code string and an empty
 * message instead of contacting the server.
 */
package com.syvovio.chuser.friend;

import com.syvovio.chuser.common.NetConstant;
import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.init.CHInit;
import com.syvovio.chuser.user.OnUserInfoStatus;
import com.syvovio.chuser.user.UserDataInfo;
import com.syvovio.chuser.user.UserToken;
import com.syvovio.maccountcenter.common.Common;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendUnit {

    /**
     * One overload exists per callback interface, and the compiler picks it from the static type
     * of onStatus. Each builds a FriendNetTask from the result class, the URL, an optional
     * encrypted body (null when the payload is already in the URL) and the callback, then calls
     * execute.
     */
    private <T> void getRequest(Class<T> cname, String url,
            String strJson, OnFriendStatus onStatus) {
        FriendNetTask<T> mNetTask = new FriendNetTask<T>(cname, url, strJson, onStatus);
        mNetTask.execute();
    }
    
    private <T> void getRequest(Class<T> cname, String url,
            String strJson, OnFriendListStatus onStatus) {
        FriendNetTask<T> mNetTask = new FriendNetTask<T>(cname, url, strJson, onStatus);
        mNetTask.execute();
    }
    
    private <T> void getRequest(Class<T> cname, String url,
            String strJson, OnRecommFriendStatus onStatus) {
        FriendNetTask<T> mNetTask = new FriendNetTask<T>(cname, url, strJson, onStatus);
        mNetTask.execute();
    }
    private <T> void getRequest(Class<T> cname, String url,
            String strJson, OnAppInfoStatus onStatus) {
        FriendNetTask<T> mNetTask = new FriendNetTask<T>(cname, url, strJson, onStatus);
        mNetTask.execute();
    }
    private <T> void getRequest(Class<T> cname, String url,
            String strJson, OnFriendReqStatus onStatus) {
        FriendNetTask<T> mNetTask = new FriendNetTask<T>(cname, url, strJson, onStatus);
        mNetTask.execute();
    }
    
    private <T> void getRequest(Class<T> cname, String url,
            String strJson, OnUserInfoStatus onStatus) {
        FriendNetTask<T> mNetTask = new FriendNetTask<T>(cname, url, strJson, onStatus);
        mNetTask.execute();
    }
    

    public void getFriendList(String appName, List<String> appList, int start, int offset, int isAll, String orderattr, String ordertype, OnFriendListStatus onStatus){
        CHInit myInit = CHInit.getInstance();
        
        // "9003" is reported whenever Common.isNetworkConnected returns false, and this check runs
        // first, so the token is not read while offline.
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new FriendListData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        UserToken User = myInit.getUserToken();
        // With no stored UserToken the caller gets "1003" and no request is built.
        if(null == User){
            try {
                onStatus.onResult(new FriendListData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
        
            
        // The stored name and token are decrypted here and then re-encrypted below as part of the
        // whole request body.
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
        // Negative start or offset, or a null or empty appList, yields "9002". Zero passes, so
        // start 0 with offset 0 is sent as is.
        if(appList == null || appList.size() == 0 || start < 0 || offset < 0 || onStatus == null){
            try {
                onStatus.onResult(new FriendListData("9002",""));
            } catch (Exception e) {
            }
            return;
        }
        
        JSONObject page = new JSONObject();
        // Only the exact value 1 selects a full query, so 0, 2 or -1 all send isAll as false.
        boolean isQueryAll = isAll == 1;
        
        // JSONObject.put throws only for a null name or a non-finite number, and these literal
        // keys and int values produce neither, so the empty catches here and below are not
        // expected to run.
        try {
            page.put("isAll", isQueryAll);
            page.put("start", start);
            page.put("offset", offset);
            // A null orderattr or ordertype leaves the key out, because JSONObject.put removes a
            // mapping when given a null value.
            page.put("orderattr", orderattr);
            page.put("ordertype", ordertype);
        } catch (Exception e) {
        }
        
        JSONArray jArray = new JSONArray();
        for (String item : appList) {
            jArray.put(item);
        }
        
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("page", page);
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("pkgName", appName);
            reqJson.put("appList", jArray);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (Exception e) {
        }
        
        // The whole request, including the decrypted credentials, is encrypted as one string.
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        
        // Here the encrypted payload travels in the "json" query parameter and the body argument
        // is null. getRecommFriendList instead passes the payload separately.
        String url = NetConstant.INTF_FRIEND_URL
                + "list?json=" + encodeStr;
        getRequest(FriendListData.class, url, null, onStatus);
        
    }

    public void getRecommFriendList(String appName, List<String> phoneNums,
            OnRecommFriendStatus onStatus) {
        // Built per call from the shared friend base URL, and the same pattern gives "add",
        // "response" and "drop" below.
        String INTF_BASE_URL = NetConstant.INTF_FRIEND_URL + "recommend";
        
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new FriendRecommData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        // Argument checks come before the token check here, so a null or empty phoneNums yields
        // "9002" even when no user is signed in.
        if(phoneNums == null || phoneNums.size() == 0 || onStatus == null){
            try {
                onStatus.onResult(new FriendRecommData("9002",""));
            } catch (Exception e) {
            }
            return;
        }
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new FriendRecommData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
            
        JSONArray jArray = new JSONArray();
        for (String item : phoneNums) {
            jArray.put(item);
        }
        
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("pkgName", appName);
            reqJson.put("phoneNumList", jArray);
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (Exception e) {
        }
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        // The encrypted text is passed as the third argument rather than appended to the URL.
        getRequest(FriendRecommData.class, INTF_BASE_URL, encodeStr,  onStatus);

    }

    /**
     * Requests the user's app list paged by start and offset, and always sends "devName" with
     * order type "asc", so the caller has no ordering input.
     */
    public void getAppList(String pkgName, int start, int offset, int isAll, OnAppInfoStatus onStatus) {
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new AppInfoData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        if(start < 0 || offset < 0 || onStatus == null){
            try {
                onStatus.onResult(new AppInfoData("9002",""));
            } catch (Exception e) {
            }
            return;
        }
        
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new AppInfoData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
        
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
        
        JSONObject page = new JSONObject();
        try {
            page.put("start", start);
            // As in getFriendList, only isAll == 1 sends true.
            page.put("isAll", isAll == 1);
            page.put("offset", offset);
            page.put("orderattr", "devName");
            page.put("ordertype", "asc");
        } catch (Exception e) {
        }
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("page", page);
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("pkgName", pkgName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (Exception e) {
        }
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        
        // Uses the separate app-list base URL with "?json=" appended, not the friend base URL.
        String url = NetConstant.INTF_APPLIST_URL
                + "?json=" + encodeStr;
        getRequest(AppInfoData.class, url, null, onStatus);
        
    }
    
    /**
     * Sends a friend request to recUserName with an optional message. A null content leaves the
     * "reqContent" key out of the request.
     */
    public void addFriend(String pkgName, String recUserName, String content, OnFriendStatus onStatus){
        String INTF_BASE_URL = NetConstant.INTF_FRIEND_URL + "add";
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new FriendData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new FriendData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
        
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
        
        // This check needs the decrypted userName, which is why it runs after the token lookup. It
        // rejects a request to oneself, compared with exact, case-sensitive equals.
        if((recUserName == null) || onStatus == null || recUserName.equals(userName)){
            try {
                onStatus.onResult(new FriendData("9002",""));
            } catch (Exception e) {
            }
            return;
        }
        
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("reqContent", content);
            reqJson.put("recUserName", recUserName);
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("pkgName", pkgName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (JSONException e) {
        }
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        getRequest(FriendData.class, INTF_BASE_URL, encodeStr, onStatus);
    }
     
    /**
     * Accepts a pending request from recUserName by posting to "response" with dealFlag "1" and
     * content as the remark. agreeFriend, refuseFriend and ignoreFriend share this endpoint and
     * differ only in dealFlag, remark and checks.
     */
    public void agreeFriend(String pkgName, String recUserName, String content, OnFriendStatus onStatus){
        String INTF_BASE_URL = NetConstant.INTF_FRIEND_URL + "response";
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new FriendData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new FriendData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
        
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
        
        // Unlike addFriend, content is required here, so a null content gives "9002".
        if((recUserName == null) || (onStatus == null) || (content == null) || recUserName.equals(userName)){
            try {
                onStatus.onResult(new FriendData("9002",""));
            } catch (Exception e) {
            }
            return;
        }
        
        JSONObject reqJson = new JSONObject();
        try {
            // reqUserName names the requester being answered, while userName below is the
            // signed-in user giving the answer.
            reqJson.put("reqUserName", recUserName);
            reqJson.put("remark", content);
            reqJson.put("dealFlag", "1");
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("pkgName", pkgName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (JSONException e) {
        }
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        getRequest(FriendData.class, INTF_BASE_URL, encodeStr, onStatus);
    }   
    
    /**
     * Sends dealFlag "3" with the fixed remark "ignore". There is no self-name check, so only a
     * null recUserName or callback is rejected, and that happens before the token lookup.
     */
    public void ignoreFriend(String pkgName, String recUserName, OnFriendStatus onStatus){
        String INTF_BASE_URL = NetConstant.INTF_FRIEND_URL + "response";
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new FriendData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        if((recUserName == null) || onStatus == null){
            try {
                onStatus.onResult(new FriendData("9002",""));
            } catch (Exception e) {
            }
            return;
        }
        
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new FriendData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
        
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
        
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("reqUserName", recUserName);
            reqJson.put("remark", "ignore");
            reqJson.put("dealFlag", "3");
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("pkgName", pkgName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (JSONException e) {
        }
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        getRequest(FriendData.class, INTF_BASE_URL, encodeStr, onStatus);
    }  
    
    /**
     * Sends dealFlag "2" with the fixed remark "refuse", and its checks match ignoreFriend.
     */
    public void refuseFriend(String pkgName, String recUserName, OnFriendStatus onStatus){
        String INTF_BASE_URL = NetConstant.INTF_FRIEND_URL + "response";
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new FriendData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        if((recUserName == null) || onStatus == null){
            try {
                onStatus.onResult(new FriendData("9002",""));
            } catch (Exception e) {
            }
            return;
        }
        
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new FriendData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
        
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
        
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("reqUserName", recUserName);
            reqJson.put("remark", "refuse");
            reqJson.put("dealFlag", "2");
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("pkgName", pkgName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (JSONException e) {
        }
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        getRequest(FriendData.class, INTF_BASE_URL, encodeStr, onStatus);
    }  
    
    /**
     * Removes every name in usernameList with one "drop" request, sent as the friendNameList
     * array; a null or empty list yields "9002".
     */
    public void deleteFriend(String pkgName, List<String> usernameList, OnFriendStatus onStatus){
        String INTF_BASE_URL = NetConstant.INTF_FRIEND_URL + "drop";
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new FriendData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        if(usernameList == null || usernameList.size() == 0 || onStatus == null){
            try {
                onStatus.onResult(new FriendData("9002",""));
            } catch (Exception e) {
            }
            return;
        }
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new FriendData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
            
        JSONArray jArray = new JSONArray();
        for (String item : usernameList) {
            jArray.put(item);
        }
        
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("friendNameList", jArray);
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("pkgName", pkgName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (JSONException e) {
        }
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        getRequest(FriendData.class, INTF_BASE_URL, encodeStr, onStatus);
    }  
    
    /**
     * Fetches pending friend requests, with FriendReqData as the result type. Once the device is
     * online, a null onStatus makes the method return without sending or reporting anything.
     */
    public void getFriendReq(String pkgName, OnFriendReqStatus onStatus){
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new FriendReqData("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        if(onStatus == null){
            return;
        }
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new FriendReqData("1003",""));
            } catch (Exception e) {
            }
            return;
        }
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("pkgName", pkgName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (JSONException e) {
        }
        
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        
        // Like getFriendList, the payload rides in the query string, here after "request?json=",
        // with a null body.
        String url = NetConstant.INTF_FRIEND_URL 
                + "request?json=" + encodeStr;
        getRequest(FriendReqData.class, url, null, onStatus);
        
    }
    
    /**
     * Looks up another user by friendName through the user base URL rather than the friend one. A
     * null friendName drops the "friendName" key from the request.
     */
    public void findFriend(String pkgName, String friendName, OnUserInfoStatus onStatus){
        CHInit myInit = CHInit.getInstance();
        
        if(!Common.isNetworkConnected(myInit.getContext())){
            try {
                onStatus.onResult(new UserDataInfo("9003",""));
            } catch (Exception e) {
            }
            return;
        }
        
        if(onStatus == null){
            return;
        }
        UserToken User = myInit.getUserToken();
        if(null == User){
            try {
                onStatus.onResult(new UserDataInfo("1003",""));
            } catch (Exception e) {
            }
            return;
        }
            
        String userName = ThreeDes.decryptCode(User.getUserName());
        String userToken = ThreeDes.decryptCode(User.getToken());
        
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("userToken", userToken);
            reqJson.put("userName", userName);
            reqJson.put("friendName", friendName);
            reqJson.put("pkgName", pkgName);
            reqJson.put("deviceType", myInit.getConfig().getDeviceType());
        } catch (JSONException e) {
        }
        
        
        String encodeStr = ThreeDes.encryptCode(reqJson.toString());
        
        
        // The payload is appended after "find?json=" and the body argument is null, matching the
        // other query-string endpoints.
        String url = NetConstant.INTF_USER_URL + "find?json=" + encodeStr;
        getRequest(UserDataInfo.class, url, null, onStatus);
    }
}
