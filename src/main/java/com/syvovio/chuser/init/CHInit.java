/*
 * Holds shared state for the user service in one lazily created instance: the device config, the
 * application context, the cached user token, and the premission flag that gates the service
 * calls. Token saves and deletes are posted to saveLoginInfo, which writes them through StoreUnit
 * under the key "userToken", while getUserToken reads that store directly. CheckVersionTask
 * compares the installed versionCode with the server's and, when the server's is newer, starts an
 * app update, so setContext must run before it.
 */
package com.syvovio.chuser.init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvovio.chuser.common.NetConstant;
import com.syvovio.chuser.store.StoreUnit;
import com.syvovio.chuser.user.UserToken;
import com.syvovio.maccountcenter.AccountApplication;
import com.syvovio.maccountcenter.common.Consts;
import com.syvovio.maccountcenter.common.Util;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;

public class CHInit {

	private static CHInit mInstance = null;
	
	/**
	 * The Handler in saveLoginInfo is created along with the instance, so it binds to the Looper
	 * of the thread that makes the first call.
	 */
	public static CHInit getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new CHInit();
		}
		return mInstance;
	}
	
	private CHConfig config = null;
	private Context context = null;
	private UserToken userToken = null;
	/**
	 * Starts true, so calls are allowed until a version check turns it off.
	 */
	private boolean premission = true;

	public void setContext(Context c)
	{
		context = c;
	}
	
	/**
	 * c must not be null, because its device code, model and type are logged at once.
	 */
	public void initConfig(CHConfig c)
	{
		config = c;
		Log.i("chuser","\u8bbe\u5907\u76f8\u5173\u4fe1\u606f"+c.getDeviceCode()+c.getDeviceModel()+c.getDeviceType());
	}
	
	public CHConfig getConfig()
	{
		return config;
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public void deleteUserToken(){
		saveLoginInfo.sendEmptyMessage(NetConstant.DELETE_TOKEN);
	}
	
	/**
	 * The field is set first because the STORE_TOKEN message is handled later, and it writes
	 * whatever the field holds at that moment.
	 */
	public void setUserToken(UserToken userToken){
		this.userToken = userToken;
		saveLoginInfo.sendEmptyMessage(NetConstant.STORE_TOKEN);
	}
	
	/**
	 * Reads the stored copy and refreshes the field from it. Returns null when nothing is stored,
	 * even if the field holds a token.
	 */
	public UserToken getUserToken(){
		UserToken u = (UserToken) StoreUnit.getObject("userToken", UserToken.class);
		if(u != null){
			this.userToken = u;
			return userToken;
		}
		return null;
	}
	/**
	 * Handler() without a Looper argument uses the creating thread's Looper. Writes and deletes
	 * therefore run there, after the posting method has returned.
	 */
	Handler saveLoginInfo = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Boolean b;
			switch (msg.what) {
			case NetConstant.STORE_TOKEN:
				b = StoreUnit.putObject("userToken", UserToken.class, userToken);
				if(b){
					Log.i("chuser","\u4fdd\u5b58token\u6210\u529f");
				}else{
					Log.i("chuser","\u4fdd\u5b58token\u4e0d\u6210\u529f");
				}
				break;
			case NetConstant.DELETE_TOKEN:
				b = StoreUnit.delObj("userToken");
				if(b){
					Log.i("chuser","\u5220\u9664Token\u6210\u529f");
				}
			default:
				break;
			}
		};
	};
	private class CheckVersionTask extends AsyncTask<String, Void, Boolean>{

		String appDescOnServ;
		String verCodeOnServer;
		String downUrlOnServer;
		String md5OnServer;

		@Override
		protected void onPreExecute() {
			// Closes the interface while the check runs.
			premission = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// Reopened here. It drops back to false only when the server's version is newer: local
			// 5 and server 7 gives false, while local 7 and server 7 stays true. If a caught
			// exception is thrown first, it stays true.
			premission = true;
			
			try {
				int serverVersion = 0; //服务器最新版本
				appDescOnServ = Util.SelfUpgrade.recvAppVerDesc
						("http://accounts.example:8009/cuc/app_api/app/version",
								"{\"type\":\"0\"}");
				verCodeOnServer = Util.SelfUpgrade.getValueOfUpdate
						(Consts.SelfUpdate.APPVER_SERV_ABSOLUTE_VER, appDescOnServ);
				downUrlOnServer = Util.SelfUpgrade.getValueOfUpdate
						(Consts.SelfUpdate.APPVER_SERV_DOWNLOAD_URL, appDescOnServ);
				md5OnServer = Util.SelfUpgrade.getValueOfUpdate(Consts.SelfUpdate.APPVER_SERV_MD5, appDescOnServ);
				serverVersion = Integer.parseInt(verCodeOnServer);
				
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
				int localVersion = packInfo.versionCode;
				
				if(localVersion < serverVersion)
				{
					premission = false;
				}
				
				Log.v("chuser", "LocalVersion="+localVersion+" ServerVersion="+serverVersion);
				
			} catch (ParseException e) {
			} catch (IOException e) {
			} catch (JSONException e) {
			} catch (PackageManager.NameNotFoundException e) {
			}
			return premission;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!result){
				((AccountApplication)context.getApplicationContext()).updateApp
				("http://accounts.example:8009/cuc/app_api/app/version",
						"{\"type\":\"1\"}");
				// After the update starts, the flag is reset, so the task always ends with the
				// interface open.
				premission = true;
			}

		}
	}
	public boolean isInterfaceValid()
	{
		return premission;
	}

}
