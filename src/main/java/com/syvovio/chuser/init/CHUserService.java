/*
 * Runs the account and friend backend as a bound Android service. onBind hands each client a
 * CHUserServiceImpl, an AIDL stub whose methods take a package name, arguments and a callback.
 * Every stub method except initConfig first asks the shared CHInit instance whether the interface
 * is valid. If not, the method returns without calling the callback; otherwise it starts a thread
 * with its own Looper and calls FriendUnit, UserUnit or UserAccount, passing the callback along.
 * onCreate stores the application context in CHInit and, three seconds later, asks
 * AccountApplication to run its app update.
 */
package com.syvovio.chuser.init;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.friend.FriendUnit;
import com.syvovio.chuser.friend.OnAppInfoStatus;
import com.syvovio.chuser.friend.OnFriendListStatus;
import com.syvovio.chuser.friend.OnFriendReqStatus;
import com.syvovio.chuser.friend.OnFriendStatus;
import com.syvovio.chuser.friend.OnRecommFriendStatus;
import com.syvovio.chuser.store.StoreUnit;
import com.syvovio.chuser.user.OnUserInfoStatus;
import com.syvovio.chuser.user.OnUserStatus;
import com.syvovio.chuser.user.OnUserTokenStatus;
import com.syvovio.chuser.user.UserAccount;
import com.syvovio.chuser.user.UserData;
import com.syvovio.chuser.user.UserInfo;
import com.syvovio.chuser.user.UserToken;
import com.syvovio.chuser.user.UserUnit;
import com.syvovio.maccountcenter.AccountApplication;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class CHUserService extends Service {

	private static final String TAG = "chuser";
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The context is set at creation because CHInit's version check takes the package manager
		// and the application from it.
		CHInit myInit = CHInit.getInstance();
		myInit.setContext(getApplicationContext());
		
		Log.v(TAG, "onCreate called");
		// Handler() here binds to the main thread's Looper, so the update request runs on the main
		// thread 3000 ms after onCreate returns rather than during it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				((AccountApplication)getApplication()).updateApp
				("http://accounts.example:8009/cuc/app_api/app/version",
						"{\"type\":\"1\"}");
				
			}
		}, 3000);

	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		Log.v(TAG, "onDestory() called");
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "onStart() called");
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind() called");
		
		// Each bind gets a new stub object, but all stubs share their state through the CHInit
		// singleton.
		return new CHUserServiceImpl();
	}

	/**
	 * Remote calls arrive on binder threads, so each method returns quickly and leaves the request
	 * to a thread of its own.
	 */
	public class CHUserServiceImpl extends ICHUserService.Stub {

		/**
		 * Stores the caller's config in CHInit with no validity check, unlike every other method
		 * in this class.
		 */
		public void initConfig(CHConfig config) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			myInit.initConfig(config);

		}

		/**
		 * The parameters are final so that the anonymous Thread can capture them.
		 */
		public void getFriendList(final String pkgName,final List<String> appList,final int start, final int offset,final int isAll, final String orderattr,
				final String ordertype,final OnFriendListStatus onStatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			// When the interface is closed, the request is dropped and onStatus never receives a
			// result.
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					// Looper.prepare() gives this worker thread a message queue, so any Handler
					// created on it during the call can receive messages. Looper.loop() then
					// dispatches them and returns only when the looper quits, so the thread stays
					// alive after the request is sent.
					Looper.prepare();

					FriendUnit Funit = new FriendUnit();
					Funit.getFriendList(pkgName, appList, start,offset, isAll, orderattr, ordertype, onStatus);
					Looper.loop();

				}
			}.start();

		}
		/**
		 * Same gated thread pattern as getFriendList. phoneNums is passed to FriendUnit unchanged.
		 */
		public void getRecommFriendList(final String pkgName,final List<String> phoneNums,final OnRecommFriendStatus onStatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();

					FriendUnit Funit = new FriendUnit();
					Funit.getRecommFriendList(pkgName,phoneNums,onStatus);
					Looper.loop();

				}
			}.start();

		}
		/**
		 * start, offset and isAll go straight to FriendUnit, and no range check happens at this
		 * layer.
		 */
		public void getAppList(final String pkgName, final int start, final int offset,final int isAll,
				final OnAppInfoStatus onStatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}
			new Thread() {
				public void run() {

					Looper.prepare();

					FriendUnit Funit = new FriendUnit();
					Funit.getAppList(pkgName,  start, offset,isAll,onStatus);
					Looper.loop();

				}
			}.start();

		}
		public void addFriend(final String pkgName,final String username, final String content,
				final OnFriendStatus onStatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();

					FriendUnit Funit = new FriendUnit();
					// username and content are forwarded as given, with no checks here.
					Funit.addFriend(pkgName, username, content, onStatus);
					Looper.loop();

				}
			}.start();

		}

		public void agreeFriend(final String pkgName,final String username, final String remark,
				final OnFriendStatus onStatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}
			new Thread() {
				public void run() {

					Looper.prepare();
					FriendUnit Funit = new FriendUnit();
					// remark travels with the acceptance to FriendUnit.agreeFriend.
					Funit.agreeFriend(pkgName, username, remark, onStatus);
					Looper.loop();

				}
			}.start();

		}

		public void refuseFriend(final String pkgName,final String username,final OnFriendStatus onStatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}
			new Thread() {
				public void run() {

					Looper.prepare();
					FriendUnit Funit = new FriendUnit();
					Funit.refuseFriend(pkgName, username, onStatus);
					Looper.loop();

				}
			}.start();

		}

		/**
		 * The whole username list is handed to FriendUnit in one call, not one call per name.
		 */
		public void deleteFriend(final String pkgName,final List<String> usernameList, final OnFriendStatus onStatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}
			new Thread() {
				public void run() {

					Looper.prepare();
					FriendUnit Funit = new FriendUnit();
					Funit.deleteFriend(pkgName, usernameList, onStatus);
					Looper.loop();

				}
			}.start();

		}

		
		public void getFriendReq(final String pkgName,final OnFriendReqStatus onStatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					FriendUnit Funit = new FriendUnit();
					Funit.getFriendReq(pkgName, onStatus);
					Looper.loop();

				}
			}.start();

		}


		public void getsms(final String pkgName,final String username, final OnUserStatus onStatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					// Uses UserUnit rather than FriendUnit; any unchecked exception it throws ends
					// the thread before Looper.loop().
					Uunit.getSms(pkgName, username, onStatus);
					Looper.loop();

				}
			}.start();

		}

		public void Login(final String pkgName,final OnUserStatus onstatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					Uunit.Login(pkgName, onstatus);
					Looper.loop();

				}
			}.start();

		}

		public void getUserInfo(final String pkgName,final OnUserInfoStatus onstatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					// A RemoteException from getUserInfo is caught and dropped, so the thread
					// still reaches Looper.loop().
					try {
						Uunit.getUserInfo(pkgName, onstatus);
					} catch (RemoteException e) {
					}
					Looper.loop();

				}
			}.start();

		}

		public void setUserInfo(final String pkgName,final OnUserInfoStatus onstatus,final UserInfo userInfo)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					// Both JSONException and RemoteException are dropped here, so this layer
					// reports no failure to the callback.
					try {
						Uunit.setUserInfo(pkgName, userInfo, onstatus);
					} catch (JSONException e) {
					} catch (RemoteException e) {
					}
					Looper.loop();

				}
			}.start();

		}

		public void setSecurityPhone(final String pkgName,final String smsCode, final String phoneNum,
				final OnUserStatus onstatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					try {
						// smsCode and phoneNum are forwarded in that order; a RemoteException is
						// dropped.
						Uunit.setSecurityPhone(pkgName, smsCode, phoneNum, onstatus);
					} catch (RemoteException e) {
					}
					Looper.loop();

				}
			}.start();

		}

		public void getSecurityPhone(final String pkgName,final OnUserStatus onstatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					try {
						Uunit.getSecurityPhone(pkgName, onstatus);
					} catch (RemoteException e) {
					}
					Looper.loop();

				}
			}.start();

		}

		public void setHeadImage(final String pkgName,final Bitmap bitmap,final OnUserStatus onstatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					try {
						// Unlike the other methods, this one turns an IOException from the upload
						// into a result: onstatus receives UserData with code 1029. If that
						// callback itself throws RemoteException, the outer catch drops it.
						try {
							Uunit.setHeadImage(pkgName, bitmap, onstatus);
						} catch (IOException e) {
							e.printStackTrace();
							onstatus.onResult(new UserData("1029", "图片上传失败"));
						}
					} catch (RemoteException e) {
					}
					Looper.loop();

				}
			}.start();

		}

		public void changePassword(final String pkgName, final String oldPasswd,final String newPasswd,final OnUserStatus onstatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					try {
						// Both passwords go to UserUnit as given; this layer does no comparison of
						// them.
						Uunit.changePassword(pkgName, oldPasswd, newPasswd, onstatus);
					} catch (RemoteException e) {
					}
					Looper.loop();

				}
			}.start();

		}

		public void logout(final String pkgName,final OnUserStatus onstatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserUnit Uunit = new UserUnit();
					try {
						// Logout is forwarded like the other UserUnit calls, and a RemoteException
						// is dropped.
						Uunit.logout(pkgName, onstatus);
					} catch (RemoteException e) {
					}
					Looper.loop();

				}
			}.start();

		}

		public void Register(final String pkgName,final UserInfo userInfo,final String password,final String smsCode,
				final OnUserStatus onstatus) throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					// Registration goes through UserAccount rather than UserUnit and passes the
					// SMS code with the password.
					UserAccount Uunit = new UserAccount();
					Uunit.Register(pkgName, userInfo, password,smsCode, onstatus);

					Looper.loop();

				}
			}.start();

		}

		public void DirectRegister(final String pkgName,final String username, final OnUserStatus onstatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					UserAccount Uunit = new UserAccount();
					// Only a username is passed; no password or SMS code reaches UserAccount here.
					Uunit.DirectRegister(pkgName, username, onstatus);
					Looper.loop();

				}
			}.start();

		}

		public void OtherRegister(final String pkgName,final UserInfo userInfo,final String password, final OnUserStatus onstatus)
				throws RemoteException {

			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}
			new Thread() {
				public void run() {

					Looper.prepare();
					UserAccount Uunit = new UserAccount();
					// Like Register, but with no SMS code.
					Uunit.OtherRegister(pkgName, userInfo, password, onstatus);
					Looper.loop();

				}
			}.start();

		}
		public void LoginUs(final String pkgName,final String username,final String  password,  final OnUserStatus onstatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					// without a username, log in with the stored token credentials
					if (username==null){
						 // The stored token holds the username and password encrypted. Both are
						 // decrypted with ThreeDes before they are passed to UserAccount.Login.
						 UserToken userpass= (UserToken) StoreUnit.getObject("userToken", UserToken.class);
						 if(userpass==null){
							try {
								 // With nothing stored, code 1002 goes to the caller, and the
								 // return exits run() before Looper.loop(), so this thread ends at
								 // once.
								 onstatus.onResult(new UserData("1002","用户名密码错误"));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							 return;
						 }
						 new UserAccount().Login(pkgName, ThreeDes.decryptCode(userpass.getUserName()), ThreeDes.decryptCode(userpass.getPassword()), onstatus);
					}else{
						// With a username, the given password is used as is, and nothing is read
						// from storage.
						new UserAccount().Login(pkgName, username, password, onstatus);
					}
					
					Looper.loop();

				}
			}.start();
		}
		public void findPassword(final String pkgName,final String username,final String secPhoneNum,final OnUserStatus onstatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					
					UserUnit Uunit = new UserUnit();
					try {
						// Username and security phone number go to UserUnit.findPassword; a
						// RemoteException is dropped.
						Uunit.findPassword(pkgName, username, secPhoneNum, onstatus);
					} catch (RemoteException e) {
					}
					Looper.loop();

				}
			}.start();
		}
		public void getToken(final String pkgName,final String deviceType,final String deviceModel,final String deviceCode,  final OnUserTokenStatus onstatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					
					UserUnit Uunit = new UserUnit();
					// The device type, model and code come from this caller, not from the CHConfig
					// set by initConfig.
					Uunit.getToken(pkgName, deviceType,deviceModel,deviceCode, onstatus);
					Looper.loop();

				}
			}.start();
		}
		public void findFriend(final String pkgName,final OnUserInfoStatus onstatus,final String username)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					
					FriendUnit Funit = new FriendUnit();
					// Looks up one username and reports through an OnUserInfoStatus callback
					// rather than a friend callback.
					Funit.findFriend(pkgName, username, onstatus);
					Looper.loop();

				}
			}.start();
		}
		public void checkToken(final String pkgName,final String username,final String token, final OnUserStatus onstatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					
					UserUnit Uunit = new UserUnit();
					// The username and token are passed through for UserUnit to check.
					Uunit.checkToken(pkgName, username, token, onstatus);
					Looper.loop();

				}
			}.start();
		}

		@Override
		public void setToken(final String username ,final String token,final String password, final OnUserStatus onstatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					
					UserUnit Uunit = new UserUnit();
					Uunit.setToken(username, token,password, onstatus);
					Looper.loop();

				}
			}.start();
		}

		@Override
		public void ignoreFriend(final String pkgName,final String username, final OnFriendStatus onStatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					
					FriendUnit Funit = new FriendUnit();
					// Same gated thread pattern as refuseFriend, calling FriendUnit.ignoreFriend.
					Funit.ignoreFriend(pkgName, username, onStatus);
					Looper.loop();

				}
			}.start();
		
		}
		@Override
		public void bindIds(final String pkgName,final String username,final String thirdsysname,final String thirduid, final OnUserStatus onStatus)
				throws RemoteException {
			CHInit myInit = CHInit.getInstance();
			
			if(!myInit.isInterfaceValid())
			{
				return;
			}

			new Thread() {
				public void run() {

					Looper.prepare();
					
					UserUnit Uunit = new UserUnit();
					// The third-party system name and id are sent together with the local
					// username.
					Uunit.bindIds(pkgName, username,thirdsysname,thirduid, onStatus);
					Looper.loop();

				}
			}.start();
		}
	}
}
