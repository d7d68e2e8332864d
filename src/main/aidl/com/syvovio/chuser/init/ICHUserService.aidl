package com.syvovio.chuser.init;

import android.graphics.Bitmap;
import com.syvovio.chuser.friend.OnAppInfoStatus;
import com.syvovio.chuser.friend.OnFriendListStatus;
import com.syvovio.chuser.friend.OnFriendReqStatus;
import com.syvovio.chuser.friend.OnFriendStatus;
import com.syvovio.chuser.friend.OnRecommFriendStatus;
import com.syvovio.chuser.init.CHConfig;
import com.syvovio.chuser.user.OnUserInfoStatus;
import com.syvovio.chuser.user.OnUserStatus;
import com.syvovio.chuser.user.OnUserTokenStatus;
import com.syvovio.chuser.user.UserInfo;

interface ICHUserService {
    void initConfig(in CHConfig config);
    void getFriendList(String pkgName, in List<String> appList, int start, int offset, int isAll, String orderattr, String ordertype, OnFriendListStatus onStatus);
    void getRecommFriendList(String pkgName, in List<String> phoneNums, OnRecommFriendStatus onStatus);
    void getAppList(String pkgName, int start, int offset, int isAll, OnAppInfoStatus onStatus);
    void addFriend(String pkgName, String username, String content, OnFriendStatus onStatus);
    void agreeFriend(String pkgName, String username, String remark, OnFriendStatus onStatus);
    void refuseFriend(String pkgName, String username, OnFriendStatus onStatus);
    void deleteFriend(String pkgName, in List<String> usernameList, OnFriendStatus onStatus);
    void getFriendReq(String pkgName, OnFriendReqStatus onStatus);
    void getsms(String pakName, String username, OnUserStatus onStatus);
    void Login(String pkgName, OnUserStatus onstatus);
    void getUserInfo(String pkgName, OnUserInfoStatus onstatus);
    void setUserInfo(String pkgName, OnUserInfoStatus onstatus, in UserInfo userInfo);
    void setSecurityPhone(String pkgName, String smsCode, String phoneNum, OnUserStatus onstatus);
    void getSecurityPhone(String pkgName, OnUserStatus onstatus);
    void setHeadImage(String pkgName, in Bitmap bitmap, OnUserStatus onstatus);
    void changePassword(String pkgName, String oldPasswd, String newPasswd, OnUserStatus onstatus);
    void logout(String pkgName, OnUserStatus onstatus);
    void Register(String pkgName, in UserInfo userInfo, String password, String smsCode, OnUserStatus onstatus);
    void DirectRegister(String pkgName, String username, OnUserStatus onstatus);
    void OtherRegister(String pkgName, in UserInfo userInfo, String password, OnUserStatus onstatus);
    void LoginUs(String pkgName, String username, String password, OnUserStatus onstatus);
    void findPassword(String pkgName, String username, String secPhoneNum, OnUserStatus onstatus);
    void getToken(String pkgName, String deviceType, String deviceModel, String deviceCode, OnUserTokenStatus onstatus);
    void findFriend(String pkgName, OnUserInfoStatus onstatus, String username);
    void checkToken(String pkgName, String username, String token, OnUserStatus onstatus);
    void setToken(String username, String token, String password, OnUserStatus onstatus);
    void ignoreFriend(String pkgName, String username, OnFriendStatus onStatus);
    void bindIds(String pkgName, String username, String thirdsysname, String thirduid, OnUserStatus onStatus);
}
