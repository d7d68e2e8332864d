/*
 * Describes the client device as three strings that are fixed at construction, since there are no
 * setters. It is passed to the service's initConfig and across a Parcel; ServiceTestBase sends
 * ("phone", "Pixel", "device-1").
 */
package com.syvovio.chuser.init;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户端设备信息：设备类型、型号和设备码，由调用initConfig的应用填写。
 */
public class CHConfig implements Parcelable {

	private String deviceType;
	private String deviceModel;
	private String deviceCode;

	public CHConfig(String deviceType, String deviceModel, String deviceCode) {
		this.deviceType = deviceType;
		this.deviceModel = deviceModel;
		this.deviceCode = deviceCode;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceType);
		dest.writeString(deviceModel);
		dest.writeString(deviceCode);
	}

	public static final Parcelable.Creator<CHConfig> CREATOR = new Parcelable.Creator<CHConfig>() {

		@Override
		public CHConfig createFromParcel(Parcel source) {
			// The three reads run left to right, so the constructor receives type, model and code
			// in the order writeToParcel wrote them.
			return new CHConfig(source.readString(), source.readString(), source.readString());
		}

		@Override
		public CHConfig[] newArray(int size) {
			return new CHConfig[size];
		}
	};
}
