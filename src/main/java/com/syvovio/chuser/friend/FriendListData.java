/*
 * Holds the parsed reply of the friend list request: the result code and message from NetBaseData,
 * a page block with total count, sort attribute, sort type and isAll flag, and a list of Chuser
 * entries. The JSON constructor reads code and msg, and parses the page and friend array only when
 * the code contains "000". The two-string constructor builds an error result with an empty list.
 * Instances are passed on through the Parcelable methods, which write and read the fields in one
 * fixed order.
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
 * 好友列表接口响应数据类，实现Parcelable, 能够作为Broadcast广播的参数发送。
 * 
 */
public class FriendListData extends NetBaseData implements Parcelable
{

	/**
	 * Starts empty, so getUserFriendList returns an empty list rather than null for error results,
	 * unless setUserFriendList stored null.
	 */
	private ArrayList<Chuser>    chusers      = new ArrayList<Chuser>();  //好友列表集合
	private int    totalRecords = 0;
	private boolean    isAll = false;
	private String orderattr;
	private String ordertype;
	
	public FriendListData(){
		
	}
	/**
	 * Any failure, such as malformed text or a missing code or msg key, is printed and swallowed.
	 * If code is missing, setCode never runs; FriendNetTask.generateObject later replaces a null
	 * or short code with its exception code.
	 */
	public FriendListData(String info){
		try {
			JSONObject jObject = new JSONObject(info);
			String status = jObject.getString("code");
			setCode(status);
			setMsg(jObject.getString("msg"));
			// Only a code containing the substring "000" counts as success here; any other code
			// keeps the empty list and the page defaults.
			if(status.contains("000"))
			{				
				ResolveFriendsJson(jObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public FriendListData(String error_code, String error_msg){
		super(error_code,error_msg);
	}
	
	/**
	 * 解析好友列表json数据
	 * @param jObject
	 */
	private void ResolveFriendsJson(JSONObject jObject){

		if(chusers!=null){
			chusers.clear();
		}else{
			chusers = new ArrayList<Chuser>();
		}
		try {
			// The page block is read first: if it or any of its four keys is missing, the
			// JSONException skips the friend array entirely, so no friends are parsed even when
			// friendList is present.
			JSONObject jsonObject = jObject.getJSONObject("page");
			setTotalRecords(jsonObject.getInt("totalRecords"));
			setOrderAttr(jsonObject.getString("orderattr"));
			setOrderType(jsonObject.getString("ordertype"));
			setIsAll(jsonObject.getBoolean("isAll"));
			JSONArray jArray = jObject.getJSONArray("friendList");
			for(int i =0 ;i<jArray.length();i++){
				Chuser fr = new Chuser();
				String apps = null;
				// Each per-friend key is read in its own try, so a missing key throws
				// JSONException and that field becomes an empty string while the entry's other
				// fields are still read.
				try {
					if(jArray.getJSONObject(i).getString("appName")!=null){
						apps = jArray.getJSONObject(i).getString("appName");
					}
				}catch (Exception e) {
					apps = "";
				}
				fr.setFriendApps(apps);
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
					if(jArray.getJSONObject(i).getString("remark")!=null){
						remark = jArray.getJSONObject(i).getString("remark");
					}
				}catch (Exception e) {
					remark = "";
				}
				fr.setFriendRemark(remark);
				String icon = null;
				try {
					if(jArray.getJSONObject(i).getString("friendiconURL")!=null){
						icon = jArray.getJSONObject(i).getString("friendiconURL");
					}
				}catch (Exception e) {
					icon = "";
				}
				fr.setFriendImageURL(icon);
				String nickName = null;
				try {
					if(jArray.getJSONObject(i).getString("nickName")!=null){
						nickName = jArray.getJSONObject(i).getString("nickName");
					}
				}catch (Exception e) {
					nickName = "";
				}
				fr.setFriendNickName(nickName);
				String friendID = null;
				try {
					if(jArray.getJSONObject(i).getString("id")!=null){
						friendID = jArray.getJSONObject(i).getString("id");
					}
				}catch (Exception e) {
					friendID = "";
				}
				fr.setFriendID(friendID);
				String thirdID = null;
				try {
					if(jArray.getJSONObject(i).getString("thirdID")!=null){
						thirdID = jArray.getJSONObject(i).getString("thirdID");
					}
				}catch (Exception e) {
					thirdID = "";
				}
				fr.setThirdID(thirdID);
				// Entries are added in array order. A non-object element makes getJSONObject throw
				// inside every field try, producing a Chuser whose fields are all empty strings.
				chusers.add(fr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取好友集合
	 * @return
	 */
	public ArrayList<Chuser> getUserFriendList()
	{
		return chusers;
	}
	/**
	 * 设置好友集合
	 */
	public void setUserFriendList(ArrayList<Chuser> userlist)
	{
		chusers = userlist;
	}
	
	/**
	 * 获取总记录数
	 * @return
	 */
	public int getTotalRecords()
	{
		return totalRecords;
	}
	
	/**
	 * 设置总记录数
	 * @param totalRecords
	 */
	public void setTotalRecords(int totalRecords)
	{
		this.totalRecords= totalRecords;
	}
	
	/**
	 * 获取排序属性
	 * @return
	 */
	public String getOrderAttr()
	{
		return orderattr;
	}
	
	/**
	 * 设置排序属性
	 * @param orderattr
	 */
	public void setOrderAttr(String orderattr)
	{
		this.orderattr= orderattr;
	}
	
	/**
	 * 获取排序类型
	 * @return
	 */
	public String getOrderType()
	{
		return ordertype;
	}
	
	/**
	 * 设置排序类型
	 * @param ordertype
	 */
	public void setOrderType(String ordertype)
	{
		this.ordertype= ordertype;
	}
	
	/**
	 * 获取isAll标识
	 * @return
	 */
	public boolean getIsAll()
	{
		return isAll;
	}
	
	/**
	 * 设置isAll标识
	 * @param isAll
	 */
	public void setIsAll(boolean isAll)
	{
		this.isAll= isAll;
	}
	
	/** Parcelable接口每种类必须实现的函数 */
	@Override
	public int describeContents() {
		
		return 0;
	}
	
	/** Parcelable接口每种类必须实现的函数 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The write order code, msg, totalRecords, isAll, orderattr, ordertype, list must match
		// createFromParcel exactly; isAll travels as 1 or 0 because only ints are written for it.
		dest.writeString(code);
		dest.writeString(msg);
		dest.writeInt(totalRecords);
		dest.writeInt(isAll ? 1 : 0);
		dest.writeString(orderattr);
		dest.writeString(ordertype);
		dest.writeList(chusers);
	}
	
	/**
	 * Parcelable接口每种类必须实现的对象静态函数
	 * 根据Parcel创建对象
	 */
	public static final Parcelable.Creator<FriendListData> CREATOR = new Parcelable.Creator<FriendListData>() {
		
		// 返回FriendListData对象
		@Override
		public FriendListData createFromParcel(Parcel source) {
			FriendListData object = new FriendListData();

			object.setCode(source.readString());
			object.setMsg(source.readString());
			object.setTotalRecords(source.readInt());
			// Any value other than 1 decodes as false.
			object.setIsAll(source.readInt() == 1);
			object.setOrderAttr(source.readString());
			object.setOrderType(source.readString());
			object.setUserFriendList((ArrayList<Chuser>) source.readArrayList(FriendListData.class.getClassLoader()));
			
			return object;
		}

		// 生成指定长度的FriendListData对象的数组
		@Override
		public FriendListData[] newArray(int size) {
			return new FriendListData[size];
		}
	};
}
