/*
 * Parses the app-list JSON response into code, msg and a list of package names, or carries an
 * error code and message given directly, and passes all three across a Parcel.
 */
package com.syvovio.chuser.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvovio.chuser.common.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用列表接口响应数据类：各应用的包名，实现Parcelable。
 */
public class AppInfoData extends NetBaseData implements Parcelable
{

	private ArrayList<String> apps = new ArrayList<String>();  //应用包名集合

	public AppInfoData(String info){
		try {
			JSONObject jObject = new JSONObject(info);
			String status = jObject.getString("code");
			setCode(status);
			setMsg(jObject.getString("msg"));
			// Only a code containing "000" fills the list, so "9000" does and "9001" does not. A
			// parse failure after code is set leaves the list empty or only partly filled.
			if(status.contains("000"))
			{
				JSONArray jArray = jObject.getJSONArray("appList");
				for(int i =0 ;i<jArray.length();i++){
					apps.add(jArray.getJSONObject(i).getString("pkgName"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AppInfoData(String error_code, String error_msg){
		super(error_code,error_msg);
	}

	/**
	 * 获取应用包名集合
	 * @return
	 */
	public ArrayList<String> getAppList()
	{
		return apps;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(msg);
		dest.writeStringList(apps);
	}

	public static final Parcelable.Creator<AppInfoData> CREATOR = new Parcelable.Creator<AppInfoData>() {

		@Override
		public AppInfoData createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so code is read before msg, as writeToParcel
			// wrote them; the string list then follows straight into apps.
			AppInfoData object = new AppInfoData(source.readString(), source.readString());
			source.readStringList(object.apps);
			return object;
		}

		@Override
		public AppInfoData[] newArray(int size) {
			return new AppInfoData[size];
		}
	};
}
