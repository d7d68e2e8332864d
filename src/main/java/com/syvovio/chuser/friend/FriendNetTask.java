/*
 * Runs one HTTP request off the UI thread and delivers a typed result to one of six callback
 * kinds. The chosen constructor fixes the URL, an optional JSON body and the result class cls; cls
 * then selects which callback onPreExecute and onPostExecute call and which data class
 * generateObject builds. doInBackground creates an HttpGet when the body is null or an HttpPost
 * otherwise, and stores it in a field that callServer reads; it turns exceptions into timeout or
 * generic error results. onPostExecute maps code characters 2 to 4 to the client codes the
 * callbacks receive.
 */
package com.syvovio.chuser.friend;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.syvovio.chuser.common.NetBaseData;
import com.syvovio.chuser.common.NetConstant;
import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.user.OnUserInfoStatus;
import com.syvovio.chuser.user.UserDataInfo;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * T only constrains the cls argument of the constructors; results travel as Object and are cast in
 * onPostExecute.
 */
public class FriendNetTask<T> extends AsyncTask<String, Void, Object> {

	//请求接口URL地址
	private String url;
	
	//post方式的json对象
	private String strJson;
	/**
	 * Compared by identity against the six data classes; any other class yields a plain
	 * NetBaseData from generateObject and no callback at all.
	 */
	private Class<?> cls;
	
	//HTTPGET对象
	private HttpGet httpGet;
	
	//HTTPPOST对象
	private HttpPost httppost;
		
	//好友接口结果回调
	private OnFriendStatus callbackFriend;
	//推荐好友接口结果回调
	private OnRecommFriendStatus callbackRecommFriend;
	//应用信息接口结果回调
	private OnAppInfoStatus callbackAppInfo;
	//好友列表接口结果回调
	private OnFriendListStatus callbackFriendList;
	//好友请求接口结果回调
	private OnFriendReqStatus callbackFriendReq;
	// 用户信息接口实现
	private OnUserInfoStatus callbackUserInfo;
	
	//无返回数据 204
	private String CODE_NO_CONTENT = "90003";
	/**
	 * These codes, like CODE_NO_CONTENT above, have five characters, so onPostExecute can read
	 * characters 2 to 4: 90003 gives 3, 90005 gives 5, 90009 gives 9, 90006 gives 6.
	 */
	private String ERR_HTTPCODE = "90005";
	private String ERR_TIMEOUT = "90009";
	private String ERR_EXCEPTION = "90006";
	
	/**
	 * 构造函数
	 * @param cls
	 * @param url
	 * @param strJson
	 * @param callback
	 */
	public FriendNetTask(Class<T> cls,String url,String strJson, OnFriendStatus callback){
        // Each constructor stores only its own callback, so cls must be the matching data class
        // (FriendData here); otherwise the callback that cls selects is null and onPreExecute
        // throws a NullPointerException that its RemoteException catch does not handle.
        this.url = url;
        this.strJson = strJson;
        this.callbackFriend = callback;
        this.cls = cls;
	}
	
    /**
     * 构造函数
     * @param cls
     * @param url
     * @param strJson
     * @param callback
     */
	public FriendNetTask(Class<T> cls,String url,String strJson, OnFriendListStatus callback){
        this.url = url;
        this.strJson = strJson;
        this.callbackFriendList = callback;
        this.cls = cls;
	}
	
	/**
	 * 构造函数
	 * @param cls
	 * @param url
	 * @param strJson
	 * @param callback
	 */
	public FriendNetTask(Class<T> cls,String url,String strJson, OnAppInfoStatus callback){
        this.url = url;
        this.strJson = strJson;
        this.callbackAppInfo = callback;
        this.cls = cls;
	}
	
	/**
	 * 构造函数
	 * @param cls
	 * @param url
	 * @param strJson
	 * @param callback
	 */
	public FriendNetTask(Class<T> cls,String url,String strJson, OnFriendReqStatus callback){
        this.url = url;
        this.strJson = strJson;
        this.callbackFriendReq = callback;
        this.cls = cls;
	}
	
	/**
	 * 构造函数
	 * @param cls
	 * @param url
	 * @param strJson
	 * @param callback
	 */
	public FriendNetTask(Class<T> cls,String url,String strJson, OnRecommFriendStatus callback){
        this.url = url;
        this.strJson = strJson;
        this.callbackRecommFriend = callback;
        this.cls = cls;
	}
	
	/**
	 * 用户信息网络请求初始化
	 * @param cls 针对的对象
	 * @param url 服务器URL地址
	 * @param strJson post的对象
	 * @param callback 回调接口
	 */
	public FriendNetTask(Class<T> cls,String url,String strJson, OnUserInfoStatus callback) {
		this.url = url;
		this.strJson =strJson;
		this.cls = cls;
		this.callbackUserInfo = callback;
	}
	
	/**
	 * strJson decides the method: a non-null value is sent as a UTF-8 application/json body on
	 * httppost with the User-Agent header, while null executes httpGet without that header.
	 */
	private Object  callServer(String strJson) throws ClientProtocolException, IOException {
		String tmpJson = null;
		String tmpCode = null;
		String tmpMsg = null;
		
		HttpResponse httpResponse = null;
		
		Header[] heads = { new BasicHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727; CIBA)") };

		if (strJson != null) {
			StringEntity stringEntity = new StringEntity(strJson, HTTP.UTF_8);
			stringEntity.setContentType("application/json");
			httppost.setEntity(stringEntity);
			httppost.setHeaders(heads);
		}
		
		// A new client is made on each call, with both the connect timeout and the socket read
		// timeout set to NetConstant.HTTP_RUNTIME, 3000 ms; its connection manager is shut down
		// once the body is read.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, NetConstant.HTTP_RUNTIME);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, NetConstant.HTTP_RUNTIME);
		httpResponse = httpclient.execute((strJson == null) ? httpGet: httppost);
		// 判断是否请求成功
		int stateCode = httpResponse.getStatusLine().getStatusCode();

		// The body is read before shutdown because the entity stream depends on the open
		// connection.
		String strResult =  EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		httpclient.getConnectionManager().shutdown();

		// Only a 200 body is passed to ThreeDes.decryptCode and parsed. A 204 yields code 90003
		// with an empty message, and any other status, for example 404, yields 90005 with the
		// status line as the message. In those cases tmpJson stays null, which tells
		// generateObject to use the two-string constructor.
		if (stateCode == NetConstant.HTTP_OK) {
			tmpJson = ThreeDes.decryptCode(strResult);
		    //对于没有内容而请求成功情况的处理 
		} else if (stateCode == NetConstant.HTTP_ERR) {
			  tmpCode = CODE_NO_CONTENT;  
			  tmpMsg = "";

		}else {
			 tmpCode = ERR_HTTPCODE; 
			 tmpMsg = httpResponse.getStatusLine().toString();
		}
		return generateObject(tmpJson,tmpCode,tmpMsg);
	}

	/**
	 * 根据cls构建对应对象，json为空时使用错误标识和错误信息构建
	 * @param json
	 * @param error  错误标识
	 * @param msg   错误信息
	 * @return
	 */
    private Object generateObject(String json, String error,String msg){
		Object object = null;

		// A null json chooses the error constructor with error and msg; otherwise the data class
		// parses json itself and error and msg are ignored.
		if (cls == FriendData.class) {
			object = (json == null) ? new FriendData(error, msg): new FriendData(json);
		} else if(cls == FriendListData.class){
			object = (json == null) ? new FriendListData(error, msg): new FriendListData(json);
		}
		else if(cls == FriendRecommData.class){
			object = (json == null) ? new FriendRecommData(error, msg): new FriendRecommData(json);
		}else if(cls == AppInfoData.class) {
			object = (json == null) ? new AppInfoData(error, msg) : new AppInfoData(json);
		}else if(cls == FriendReqData.class) {
			object = (json == null) ? new FriendReqData(error, msg) : new FriendReqData(json);
		}else if(cls == UserDataInfo.class){
			object = (json == null) ? new UserDataInfo(error, msg) : new UserDataInfo(json);
		}
		else{
			// An unknown cls still gets a NetBaseData, so the code check below has an object to
			// inspect.
			object = new NetBaseData(error, msg);
		}		
		// a reply that could not be decrypted or parsed leaves no code of five characters to map
		NetBaseData data = (NetBaseData) object;
		// Guarantees at least five characters for the substring(2, 5) in onPostExecute: a null
		// code or, say, a three-character one is replaced by 90006 with an unknown-error message.
		if (data.getCode() == null || data.getCode().length() < 5) {
			data.setCode(ERR_EXCEPTION);
			data.setMsg("未知异常");
		}
		return object;
	}
    
    /**
     * 在运行异步之前调用该函数，实现onStart()函数，以便通知命令发起者可以获得连接开始状态信息。
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onStart runs on the UI thread before doInBackground; the RemoteException catch only
        // logs, and the task still runs.
        try {
            if (cls == FriendData.class) {
                callbackFriend.onStart();
            } else if (cls == FriendListData.class) {
                callbackFriendList.onStart();
            } else if (cls == AppInfoData.class) {
                callbackAppInfo.onStart();
            } else if (cls == FriendRecommData.class) {
                callbackRecommFriend.onStart();
            } else if (cls == FriendReqData.class) {
                callbackFriendReq.onStart();
            } else if (cls == UserDataInfo.class) {
                callbackUserInfo.onStart();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
	
	
	/**
	 * 执行异步网络请求，返回根据cls构建的结果对象。
	 */
	@Override
	protected Object doInBackground(String... params) {
		Object object = null;
		// nTime caps the loop at five passes. Each pass builds a fresh request object because
		// callServer reads the httpGet or httppost field.
		int nTime = 5;

		while (nTime-- > 0){
			if(strJson == null){
				 httpGet = new HttpGet(url);
		     }else{
				 httppost = new HttpPost(url);
		     }
			//请求完成标识，首次请求后即结束
			boolean isFinished = true;
			try {
				object = callServer(strJson);
			} catch (Exception e) {
				e.printStackTrace();
			    // Timeouts are recognized by the exception text: a class name such as
			    // SocketTimeoutException or ConnectTimeoutException contains "Timeout" and maps to
			    // 90009. Any other exception maps to 90006.
			    if(e.toString().contains("Timeout")){
			    	 object = generateObject(null,ERR_TIMEOUT,"连接超时,请稍后重试");	     
			    }else{
			    	object = generateObject(null,ERR_EXCEPTION,"未知异常");
			    }
			}
			
			if(isFinished)
				break;
		}
		return object;
	}
	

	/**
	 *代理对应的CALLBACK，实现onResult()函数，通知命令发起者，可以获得服务返回的result信息。 
	 */
	@Override
	protected void onPostExecute(Object obj) {
       super.onPostExecute(obj);
       try {
    	   // The mapping reads characters 2 to 4 of the code as an integer, for example 90009 → 9
    	   // → 9009, 90003 → 3 → 9004 and 90005 → 5 → 9001; server codes go through the same path.
    	   // A non-numeric slice throws NumberFormatException, which the outer catch logs, and
    	   // then no callback is notified.
    	   int error;
    	   
    	   if(cls == FriendData.class){
    		   FriendData r= (FriendData)obj;
    		   // Branch order matters: 87 is tested before the 84 to 91 range, so it gives 2001
    		   // only for FriendData; the other result types send 87 to 9002.
    		   error = Integer.parseInt(r.getCode().substring(2, 5));
    		   if(error==0){
        		   r.setCode("9000");
        	   }else if(error>=20&&error<=22){
        		   r.setCode("1001");
        	   }else if(error>=2&&error<=4){
        		   r.setCode("9004");
        	   }else if(error==87){
        		   r.setCode("2001");
        	   }else if(error>=84&&error<=91){
        		   r.setCode("9002");
        	   }else if(error==103){
        		   //同类型设备已在别处登录
        		   r.setCode("1038");
        		   r.setMsg("同类型设备已登录");
        	   }else if(error == 9){
        		   r.setCode("9009");
        	   }else{
        		   r.setCode("9001");
        	   }
        	    // The callback gets the same object, whose code (and message, for 103) was
        	    // rewritten in place.
        	    callbackFriend.onResult(r);
    	   }else if(cls == FriendListData.class){
    		   FriendListData r= (FriendListData)obj;
    		   error = Integer.parseInt(r.getCode().substring(2, 5));
    		   if(error==0){
        		   r.setCode("9000");
        	   }else if(error>=20&&error<=22){
        		   r.setCode("1001");
        	   }else if(error>=2&&error<=4){
        		   r.setCode("9004");
        	   }else if(error>=84&&error<=91){
        		   r.setCode("9002");
        	   }else if(error==103){
        		   //同类型设备已在别处登录
        		   r.setCode("1038");
        		   r.setMsg("同类型设备已登录");
        	   }else if(error == 9){
        		   r.setCode("9009");
        	   }else{
        		   r.setCode("9001");
        	   }
        	   callbackFriendList.onResult(r);
    	   }else if(cls == AppInfoData.class){
    		   AppInfoData r= (AppInfoData)obj;
    		   error = Integer.parseInt(r.getCode().substring(2, 5));
    		   if(error==0){
        		   r.setCode("9000");
        	   }else if(error>=20&&error<=22){
        		   r.setCode("1001");
        	   }else if(error>=2&&error<=4){
        		   r.setCode("9004");
        	   }else if(error>=84&&error<=91){
        		   r.setCode("9002");
        	   }else if(error==103){
        		   //同类型设备已在别处登录
        		   r.setCode("1038");
        		   r.setMsg("同类型设备已登录");
        	   }else if(error == 9){
        		   r.setCode("9009");
        	   }else{
        		   r.setCode("9001");
        	   }
    		   callbackAppInfo.onResult(r);
    	   }else if(cls == FriendRecommData.class){
    		   FriendRecommData r= (FriendRecommData)obj;
    		   error = Integer.parseInt(r.getCode().substring(2, 5));
    		   if(error==0){
        		   r.setCode("9000");
        	   }else if(error>=20&&error<=22){
        		   r.setCode("1001");
        	   }else if(error>=2&&error<=4){
        		   r.setCode("9004");
        	   }else if(error>=84&&error<=91){
        		   r.setCode("9002");
        	   }else if(error==103){
        		   //同类型设备已在别处登录
        		   r.setCode("1038");
        		   r.setMsg("同类型设备已登录");
        	   }else if(error == 9){
        		   r.setCode("9009");
        	   }else{
        		   r.setCode("9001");
        	   }
    		   callbackRecommFriend.onResult(r);
    	   }else if(cls == FriendReqData.class) {
    		   FriendReqData r= (FriendReqData)obj;
    		   error = Integer.parseInt(r.getCode().substring(2, 5));
    		   if(error==0){
        		   r.setCode("9000");
        	   }else if(error>=20&&error<=22){
        		   r.setCode("1001");
        	   }else if(error>=2&&error<=4){
        		   r.setCode("9004");
        	   }else if(error>=84&&error<=91){
        		   r.setCode("9002");
        	   }else if(error==103){
        		   //同类型设备已在别处登录
        		   r.setCode("1038");
        		   r.setMsg("同类型设备已登录");
        	   }else if(error == 9){
        		   r.setCode("9009");
        	   }else{
        		   r.setCode("9001");
        	   }
    		   callbackFriendReq.onResult(r);
    	   }else if(cls == UserDataInfo.class) {
    		   UserDataInfo r= (UserDataInfo)obj;
    		   // UserDataInfo adds two cases to the shared mapping: 15 becomes 1012 and 108
    		   // becomes 1039, each with its own message.
    		   error = Integer.parseInt(r.getCode().substring(2, 5));
    		   if(error==0){
        		   r.setCode("9000");
        	   }else if(error>=20&&error<=22){
        		   r.setCode("1001");
        	   }else if(error>=2&&error<=4){
        		   r.setCode("9004");
        	   }else if(error>=84&&error<=91){
        		   r.setCode("9002");
        	   }else if(error==103){
        		   //同类型设备已在别处登录
        		   r.setCode("1038");
        		   r.setMsg("同类型设备已登录");
        	   }else if(error == 15){
        		   //用户不存在
        		   r.setCode("1012");
        		   r.setMsg("用户不存在");
        	   }else if(error == 9){
        		   r.setCode("9009");
        	   }else if(error == 108){
        		   r.setCode("1039");
        		   r.setMsg("用户没有绑定!");
        	   }else{
        		   r.setCode("9001");
        	   }
    		   callbackUserInfo.onResult(r);
    	   }
       } catch (Exception e) {
    	   // Exceptions thrown here, including from a callback's onResult, are only logged.
    	   e.printStackTrace();
       }
      
	}
}
