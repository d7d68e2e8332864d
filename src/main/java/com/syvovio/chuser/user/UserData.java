/*
 * Carries only the code and msg of a user-operation response, built from an explicit pair, and
 * crosses a Parcel as those two strings.
 */
package com.syvovio.chuser.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvovio.chuser.common.NetBaseData;

/**
 * 用户接口响应数据类：返回码和返回信息。
 */
public class UserData extends NetBaseData implements Parcelable {

    public UserData(String code, String msg) {
        super(code, msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
    }

    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {

        @Override
        public UserData createFromParcel(Parcel source) {
            // Arguments are read left to right, so code comes before msg, as writeToParcel wrote
            // them.
            return new UserData(source.readString(), source.readString());
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
