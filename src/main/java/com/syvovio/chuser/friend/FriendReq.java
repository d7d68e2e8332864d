/*
 * Holds one friend request: its sender and receiver with their names and image URLs, the message,
 * and when and how it was handled. It moves across a Parcel as eight strings followed by one int.
 * FriendTest expects both sides of a request to read the same record back from getFriendReq.
 */
package com.syvovio.chuser.friend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友请求信息：请求方、接收方、请求内容、时间和处理结果，实现Parcelable。
 */
public class FriendReq implements Parcelable
{
	private String fromUserName;
	private String fromNickName;
	private String fromImageURL;
	private String toUserName;
	private String toNickName;
	private String toImageURL;
	private String reqContent;
	/**
	 * Kept as text; FriendTest only checks that it is non-empty for a newly sent request.
	 */
	private String dealTime;
	/**
	 * FriendTest expects 0 while the request is pending, 1 after agreeFriend, 2 after refuseFriend
	 * and 3 after ignoreFriend. A fresh object starts at 0.
	 */
	private int dealResult;

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getFromImageURL() {
		return fromImageURL;
	}

	public void setFromImageURL(String fromImageURL) {
		this.fromImageURL = fromImageURL;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getToImageURL() {
		return toImageURL;
	}

	public void setToImageURL(String toImageURL) {
		this.toImageURL = toImageURL;
	}

	public String getReqContent() {
		return reqContent;
	}

	public void setReqContent(String reqContent) {
		this.reqContent = reqContent;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public int getDealResult() {
		return dealResult;
	}

	public void setDealResult(int dealResult) {
		this.dealResult = dealResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is part of the parcel layout: the eight strings in declaration order, then
		// dealResult as an int, read back in the same order by CREATOR.
		dest.writeString(fromUserName);
		dest.writeString(fromNickName);
		dest.writeString(fromImageURL);
		dest.writeString(toUserName);
		dest.writeString(toNickName);
		dest.writeString(toImageURL);
		dest.writeString(reqContent);
		dest.writeString(dealTime);
		dest.writeInt(dealResult);
	}

	public static final Parcelable.Creator<FriendReq> CREATOR = new Parcelable.Creator<FriendReq>() {

		@Override
		public FriendReq createFromParcel(Parcel source) {
			// Uses the implicit no-argument constructor and sets fields directly, so any new field
			// must be added here and in writeToParcel at the same position.
			FriendReq object = new FriendReq();
			object.fromUserName = source.readString();
			object.fromNickName = source.readString();
			object.fromImageURL = source.readString();
			object.toUserName = source.readString();
			object.toNickName = source.readString();
			object.toImageURL = source.readString();
			object.reqContent = source.readString();
			object.dealTime = source.readString();
			object.dealResult = source.readInt();
			return object;
		}

		@Override
		public FriendReq[] newArray(int size) {
			return new FriendReq[size];
		}
	};
}
