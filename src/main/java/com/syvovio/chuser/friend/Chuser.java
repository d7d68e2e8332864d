/*
 * Holds one friend or suggested user as seven strings with getters and setters, and copies them
 * across a Parcel in a fixed order. FriendTest reads these from getFriendList and
 * getRecommFriendList results, where friendRemark carries the remark given in agreeFriend or, for
 * a suggestion, the user's nickname.
 */
package com.syvovio.chuser.friend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友（或推荐用户）信息，实现Parcelable。
 */
public class Chuser implements Parcelable
{
	private String friendName;
	private String friendNickName;
	private String friendRemark;
	private String friendImageURL;
	private String friendID;
	private String thirdID;
	private String friendApps;

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendNickName() {
		return friendNickName;
	}

	public void setFriendNickName(String friendNickName) {
		this.friendNickName = friendNickName;
	}

	public String getFriendRemark() {
		return friendRemark;
	}

	public void setFriendRemark(String friendRemark) {
		this.friendRemark = friendRemark;
	}

	public String getFriendImageURL() {
		return friendImageURL;
	}

	public void setFriendImageURL(String friendImageURL) {
		this.friendImageURL = friendImageURL;
	}

	public String getFriendID() {
		return friendID;
	}

	public void setFriendID(String friendID) {
		this.friendID = friendID;
	}

	public String getThirdID() {
		return thirdID;
	}

	public void setThirdID(String thirdID) {
		this.thirdID = thirdID;
	}

	public String getFriendApps() {
		return friendApps;
	}

	public void setFriendApps(String friendApps) {
		this.friendApps = friendApps;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The seven strings are written in declaration order, and createFromParcel must read them
		// back in that same order, because a mismatch only swaps values without raising any error.
		dest.writeString(friendName);
		dest.writeString(friendNickName);
		dest.writeString(friendRemark);
		dest.writeString(friendImageURL);
		dest.writeString(friendID);
		dest.writeString(thirdID);
		dest.writeString(friendApps);
	}

	public static final Parcelable.Creator<Chuser> CREATOR = new Parcelable.Creator<Chuser>() {

		@Override
		public Chuser createFromParcel(Parcel source) {
			// Fields are assigned directly because the class has only the implicit no-argument
			// constructor; any new field needs a write and a read at the same position.
			Chuser object = new Chuser();
			object.friendName = source.readString();
			object.friendNickName = source.readString();
			object.friendRemark = source.readString();
			object.friendImageURL = source.readString();
			object.friendID = source.readString();
			object.thirdID = source.readString();
			object.friendApps = source.readString();
			return object;
		}

		@Override
		public Chuser[] newArray(int size) {
			return new Chuser[size];
		}
	};
}
