/*
 * Parses a server reply of friend requests into a list of FriendReq records and carries that list,
 * with the reply's code and message, across Android Parcel boundaries. The String constructor
 * reads code and msg, and walks the reqList array through ResolveUsersJson only when the code
 * contains "000". ResolveUsersJson fills one FriendReq per array element. writeToParcel and
 * CREATOR.createFromParcel must stay in step, handling code, then msg, then the list, in that
 * order.
 */
package com.syvovio.chuser.friend;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.syvovio.chuser.common.NetBaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendReqData extends NetBaseData implements Parcelable{
    
    private String TAG = "FriendReqData";
    /**
     * Starts as an empty list, so an object built without a reqList still returns a list rather
     * than null, unless setFriendReqList replaces it.
     */
    private ArrayList<FriendReq> friendReqs = new ArrayList<FriendReq>();

    public FriendReqData(){
            
    }
    
    /**
     * Any parsing error is printed and swallowed, such as malformed JSON or a missing "code" or
     * "msg" key. Fields already set are kept, so a reply with "code" but no "msg" keeps its code
     * and leaves the message unset.
     */
    public FriendReqData(String data){
        String status = "";
        try {
            Log.v("FriendReqData","FriendReqData");
            JSONObject jObject = new JSONObject(data);
            status = jObject.getString("code");
            setCode(status);
            setMsg(jObject.getString("msg"));
            
            // The match is a substring test, so a code such as "1000" also triggers parsing, while
            // "9003" leaves the list empty.
            if (status.contains("000")){
                ResolveUsersJson(jObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public FriendReqData(String code,String msg){
        super(code,msg);
    }
    
    /**
     * Rebuilds the list from scratch on each call, so parsing twice does not append duplicates.
     */
    private void ResolveUsersJson(JSONObject jObject){
        if(friendReqs != null){
            friendReqs.clear();
        }else{
            friendReqs = new ArrayList<FriendReq>();
        }
        
        // These holders live outside the loop, but each field's catch resets its holder to "", so
        // an item missing a key gets "" rather than the previous item's value.
        String reqContent = null;
        String dealTime = null;
        
        String fromUserName = null; 
        String fromNickName = null; 
        String fromImageURL = null; 
        String toUserName = null; 
        String toNickName = null; 
        String toImageURL = null;
        try {
            // getJSONArray throws when "reqList" is absent or not an array, which jumps to the
            // outer catch and leaves the list empty.
            JSONArray jArray = jObject.getJSONArray("reqList");
            
            for(int i = 0;i < jArray.length(); i++){
                FriendReq friendReq = new FriendReq();
                try {
                    // getString throws when the key is absent, and that exception is what sends
                    // control to the catch and sets the empty string.
                    if(jArray.getJSONObject(i).getString("requsername")!=null)
                        fromUserName = (jArray.getJSONObject(i).getString("requsername"));
                } catch (Exception e) {
                    fromUserName = "";
                }
                friendReq.setFromUserName(fromUserName);
                try {
                    if(jArray.getJSONObject(i).getString("reqNickName")!=null)
                        fromNickName = (jArray.getJSONObject(i).getString("reqNickName"));
                } catch (Exception e) {
                    fromNickName = "";
                }
                friendReq.setFromNickName(fromNickName );
                try {
                    if(jArray.getJSONObject(i).getString("reqIconURL")!=null)
                        fromImageURL = (jArray.getJSONObject(i).getString("reqIconURL"));
                } catch (Exception e) {
                    fromImageURL = "";
                }
                friendReq.setFromImageURL(fromImageURL);
                try {
                    if(jArray.getJSONObject(i).getString("recusername")!=null)
                        toUserName = (jArray.getJSONObject(i).getString("recusername"));
                } catch (Exception e) {
                    toUserName = "";
                }
                friendReq.setToUserName(toUserName);
                try {
                    if(jArray.getJSONObject(i).getString("recNickName")!=null)
                        toNickName = (jArray.getJSONObject(i).getString("recNickName"));
                } catch (Exception e) {
                    toNickName = "";
                }
                friendReq.setToNickName(toNickName);
                try {
                    if(jArray.getJSONObject(i).getString("recIconURL")!=null)
                        toImageURL = (jArray.getJSONObject(i).getString("recIconURL"));
                } catch (Exception e) {
                    toImageURL = "";
                }
                friendReq.setToImageURL(toImageURL);
                
                try {
                    if(jArray.getJSONObject(i).getString("reqcontent")!=null)
                        reqContent = (jArray.getJSONObject(i).getString("reqcontent"));
                } catch (Exception e) {
                    reqContent = "";
                }
                friendReq.setReqContent(reqContent);
                try {
                    if(jArray.getJSONObject(i).getString("reqtime")!=null)
                        dealTime = (jArray.getJSONObject(i).getString("reqtime"));
                } catch (Exception e) {
                    dealTime = "";
                }
                friendReq.setDealTime(dealTime);
                // Stays 0 when "dealresult" is missing or not an integer, because the empty catch
                // leaves the initial value in place.
                int dealresult = 0;
                try {
                        dealresult = (jArray.getJSONObject(i).getInt("dealresult"));
                } catch (Exception e) {
                }
                friendReq.setDealResult(dealresult);
                
                friendReqs.add(friendReq);
            }
            Log.v("FriendReqData","size is:"+jArray.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the live list, not a copy, so caller changes show up in this object and in anything
     * it is later parceled into.
     */
    public ArrayList<FriendReq> getFriendReqList(){
        return friendReqs;
    }
    
    /**
     * Stores the given reference as is, and createFromParcel relies on this to install the list it
     * reads back.
     */
    public void setFriendReqList(ArrayList<FriendReq> friendReq){
        friendReqs = friendReq;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.v(TAG,"writeToParcel");
        // The write order here must match the read order in createFromParcel, otherwise code, msg
        // and list land in the wrong fields.
        dest.writeString(code);
        dest.writeString(msg);
        // writeList serializes each element through Parcel.writeValue, so every FriendReq must be
        // a type Parcel can write.
        dest.writeList(friendReqs);
    }

    public static final Parcelable.Creator<FriendReqData> CREATOR = new Parcelable.Creator<FriendReqData>(){
    
        public FriendReqData  createFromParcel(Parcel in) {
            Log.v("FriendReqData","creator");
            FriendReqData data = new FriendReqData();
            data.setCode(in.readString());
            data.setMsg(in.readString());
            
            // The class loader of FriendReqData is used to rebuild the FriendReq elements read
            // back from the parcel.
            data.setFriendReqList((ArrayList<FriendReq>)in.readArrayList(FriendReqData.class.getClassLoader()));
            return data;
        }
        
        public FriendReqData[] newArray(int size){
            FriendReqData[] data = new FriendReqData[size];
            Log.v("friendreqdata","friendreqdata:"+data);
            return data;
        }
    };
}
