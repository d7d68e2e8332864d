/*
 * Holds the parsed reply of the recommended-users request: result code and message from
 * NetBaseData, plus a list of Chuser entries read from the userList array. As in FriendListData,
 * the JSON constructor parses the list only when the code contains "000". The Parcelable methods
 * carry code, msg and list in one fixed order.
 */
package com.syvovio.chuser.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvovio.chuser.common.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐好友接口响应数据类, 实现Parcelable, 能够作为Broadcast广播的参数发送。
 * 
 *
 */
public class FriendRecommData extends NetBaseData implements Parcelable
{

	private ArrayList<Chuser>    chusers      = new ArrayList<Chuser>();  //推荐用户列表集合
	
	public FriendRecommData(){
		
	}
	/**
	 * Parse failures are printed and swallowed. If the code key is missing, setCode never runs,
	 * and FriendNetTask.generateObject then substitutes its exception code.
	 */
	public FriendRecommData(String info){
		try {
			JSONObject jObject = new JSONObject(info);
			String status = jObject.getString("code");
			setCode(status);
			setMsg(jObject.getString("msg"));
			if(status.contains("000"))
			{				
				ResolveUsersJson(jObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public FriendRecommData(String error_code, String error_msg){
		super(error_code,error_msg);
	}
	
	/**
	 * 解析推荐用户列表json数据
	 * @param jObject
	 */
	private void ResolveUsersJson(JSONObject jObject){

		if(chusers!=null){
			chusers.clear();
		}else{
			chusers = new ArrayList<Chuser>();
		}
		try {
			// If userList is absent, the outer catch ends parsing with an empty list; within an
			// entry, a missing key only blanks that field.
			JSONArray jArray = jObject.getJSONArray("userList");
			for(int i =0 ;i<jArray.length();i++){
				Chuser fr = new Chuser();
				String name = null;
				try {
					if(jArray.getJSONObject(i).getString("userName")!=null){
						name = jArray.getJSONObject(i).getString("userName");
					}
				}catch (Exception e) {
					name = "";
				}
				fr.setFriendName(name);
				String remark = null;
				try {
					// The recommended user's nickName is stored through setFriendRemark, and
					// iconURL through setFriendImageURL, so readers find them under the friend
					// getters.
					if(jArray.getJSONObject(i).getString("nickName")!=null){
						remark = jArray.getJSONObject(i).getString("nickName");
					}
				}catch (Exception e) {
					remark = "";
				}
				fr.setFriendRemark(remark);
				String icon = null;
				try {
					if(jArray.getJSONObject(i).getString("iconURL")!=null){
						icon = jArray.getJSONObject(i).getString("iconURL");
					}
				}catch (Exception e) {
					icon = "";
				}
				fr.setFriendImageURL(icon);
				String friendID = null;
				try {
					if(jArray.getJSONObject(i).getString("id")!=null){
						friendID = jArray.getJSONObject(i).getString("id");
					}
				}catch (Exception e) {
					friendID = "";
				}
				fr.setFriendID(friendID);
				chusers.add(fr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取推荐用户集合
	 * @return
	 */
	public ArrayList<Chuser> getUserList()
	{
		return chusers;
	}
	/**
	 * 设置推荐用户集合
	 */
    public void setUserList(ArrayList<Chuser> userlist)
	{
		chusers = userlist;
	}
	
	/** Parcelable接口每种类必须实现的函数 */
	@Override
	public int describeContents() {

		return 0;
	}
	
	/** Parcelable接口每种类必须实现的函数 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The write order code, msg, list must match createFromParcel.
		dest.writeString(code);
		dest.writeString(msg);
		dest.writeList(chusers);
	}

	/**
	 * Parcelable接口每种类必须实现的对象静态函数
	 * 根据Parcel创建对象
	 */
	public static final Parcelable.Creator<FriendRecommData> CREATOR = new Parcelable.Creator<FriendRecommData>() {
		
		// 返回FriendRecommData对象
		@Override
		public FriendRecommData createFromParcel(Parcel source) {
			FriendRecommData object = new FriendRecommData();

			object.setCode(source.readString());
			object.setMsg(source.readString());
			// The list is read with Chuser's class loader, which resolves the element class while
			// unparceling.
			object.setUserList((ArrayList<Chuser>) source.readArrayList(Chuser.class.getClassLoader()));
			
			return object;
		}

		// 生成指定长度的FriendRecommData对象的数组
		@Override
		public FriendRecommData[] newArray(int size) {
			return new FriendRecommData[size];
		}
	};
}
