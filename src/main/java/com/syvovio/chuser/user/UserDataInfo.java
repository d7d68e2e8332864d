/*
 * Combines a response code and msg with a UserInfo. The UserInfo is filled from the JSON reply, or
 * left blank for an error pair, and is nested inline in the same Parcel.
 */
package com.syvovio.chuser.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvovio.chuser.common.NetBaseData;

import org.json.JSONObject;

/**
 * 用户信息接口响应数据类：返回码、返回信息和用户信息。
 */
public class UserDataInfo extends NetBaseData implements Parcelable {

    /**
     * Initialised here and replaced only by a UserInfo from CREATOR, so getUserInfo never returns
     * null.
     */
    private UserInfo userInfo = new UserInfo();

    public UserDataInfo(String code, String msg) {
        super(code, msg);
    }

    public UserDataInfo(String json) {
        try {
            JSONObject jObject = new JSONObject(json);
            setCode(jObject.getString("code"));
            setMsg(jObject.getString("msg"));
            // Reached only when both code and msg exist; otherwise the exception skips it and
            // userInfo keeps its empty-string defaults.
            UserUtils.jsonToUserInfo(userInfo, jObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        // UserInfo writes its strings straight after msg with no class name, so the reader must
        // call UserInfo.CREATOR directly, as createFromParcel does.
        userInfo.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<UserDataInfo> CREATOR = new Parcelable.Creator<UserDataInfo>() {

        @Override
        public UserDataInfo createFromParcel(Parcel source) {
            UserDataInfo info = new UserDataInfo(source.readString(), source.readString());
            info.userInfo = UserInfo.CREATOR.createFromParcel(source);
            return info;
        }

        @Override
        public UserDataInfo[] newArray(int size) {
            return new UserDataInfo[size];
        }
    };
}
