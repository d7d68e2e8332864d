/*
 * Pairs a response code and msg with an optional UserToken and sends both across a Parcel, with a
 * flag that marks whether the token is present.
 */
package com.syvovio.chuser.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvovio.chuser.common.NetBaseData;

/**
 * 获取token接口响应数据类：返回码、返回信息和用户凭证。
 */
public class UserTokenInfo extends NetBaseData implements Parcelable {

    /**
     * May be null; the error-pair constructor never sets it.
     */
    private UserToken userToken;

    public UserTokenInfo(String code, String msg) {
        super(code, msg);
    }

    public UserToken getUserToken() {
        return userToken;
    }

    public void setUserToken(UserToken userToken) {
        this.userToken = userToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        // Presence flag: a null token writes code, msg, 0 and nothing more; a present token writes
        // code, msg, 1, then the token, user name and password.
        dest.writeInt(userToken == null ? 0 : 1);
        if (userToken != null) {
            dest.writeString(userToken.getToken());
            dest.writeString(userToken.getUserName());
            dest.writeString(userToken.getPassword());
        }
    }

    public static final Parcelable.Creator<UserTokenInfo> CREATOR = new Parcelable.Creator<UserTokenInfo>() {

        @Override
        public UserTokenInfo createFromParcel(Parcel source) {
            UserTokenInfo info = new UserTokenInfo(source.readString(), source.readString());
            // Only a flag of 1 reads the three strings; otherwise userToken stays null, matching
            // what was written.
            if (source.readInt() == 1) {
                info.setUserToken(new UserToken(source.readString(), source.readString(), source.readString()));
            }
            return info;
        }

        @Override
        public UserTokenInfo[] newArray(int size) {
            return new UserTokenInfo[size];
        }
    };
}
