/*
 * Carries only the code and msg of a friend-operation response, built from the JSON reply or from
 * an explicit error pair, and sends them through a Parcel as those two strings.
 */
package com.syvovio.chuser.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvovio.chuser.common.NetBaseData;

import org.json.JSONObject;

/**
 * 好友操作接口响应数据类，实现Parcelable, 能够作为Broadcast广播的参数发送。
 */
public class FriendData extends NetBaseData implements Parcelable
{
	public FriendData(String info){
		try {
			JSONObject jObject = new JSONObject(info);
			// If msg is missing, getString throws after code is already set and msg stays null;
			// malformed JSON leaves both fields null.
			setCode(jObject.getString("code"));
			setMsg(jObject.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FriendData(String error_code, String error_msg){
		super(error_code,error_msg);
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

	public static final Parcelable.Creator<FriendData> CREATOR = new Parcelable.Creator<FriendData>() {

		@Override
		public FriendData createFromParcel(Parcel source) {
			return new FriendData(source.readString(), source.readString());
		}

		@Override
		public FriendData[] newArray(int size) {
			return new FriendData[size];
		}
	};
}
