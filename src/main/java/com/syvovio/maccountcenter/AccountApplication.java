/*
 * Application subclass that runs a self-update loop and shows toasts for background threads.
 * updateApp starts at most one worker thread, which calls updateAppOnce at once and then again
 * after each UPDATE_INTERVAL. Each pass fetches a version description and compares its dotted
 * version with the installed versionName. It keeps a single APK named after the server's MD5 in a
 * private folder, reuses or downloads that file, and verifies its hash. Only a verified file leads
 * to a Handler message that starts PopupUpdateActivity on the main thread; toastInThread uses a
 * second Handler in the same way for text.
 */
package com.syvovio.maccountcenter;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.syvovio.maccountcenter.common.Consts;
import com.syvovio.maccountcenter.common.Util;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.ParseException;
import org.json.JSONException;

public class AccountApplication extends Application {
	private static final long MIN_FREE_SPACE_NEEDED = 50 * 1024 * 1024;
	/**
	 * Twenty-four hours in milliseconds, 86,400,000, which fits in an int because it is below
	 * Integer.MAX_VALUE.
	 */
	public static final int UPDATE_INTERVAL = 24 * 60 * 60 * 1000;
	/**
	 * The same suffix builds the cached file name and selects old downloads for deletion.
	 */
	private static final String TAIL = ".apk";
	private static final boolean popupNotify = true;

	/**
	 * Checked by updateApp to refuse a second loop while the first is alive. It is not cleared
	 * when the thread ends, but isAlive then returns false, so a later call starts a fresh thread.
	 */
	private Thread updateThread = null;
	/**
	 * Shared between the update thread, which sets it before the download, and popupUpdateActivity
	 * on the main thread, which passes it to the prompt.
	 */
	private String newestDownloadedApkFileName = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("AccountApplication", "onCreate");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		Log.i("AccountApplication", "onTerminate");
	}
	
	/*
	 * starts a background thread that checks for a new version every
	 * UPDATE_INTERVAL, downloads it and offers it for installation;
	 * the thread ends on the first error.
	 */
	public void updateApp(final String urlOfAppDescription, final String reqJsonObjStr) {
			if (updateThread != null && updateThread.isAlive()) {
				Log.i("welhzh self update", "update thread is running, wait ...");
				return;
			}

			Log.i("welhzh self update", "create new update thread now");
			updateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							// The first check runs at once and the sleep comes after it, so an
							// update can be found without waiting a day.
							updateAppOnce(urlOfAppDescription, reqJsonObjStr);
							Thread.sleep(UPDATE_INTERVAL);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						// Interrupting the thread during its sleep ends up here and ends the loop.
						e.printStackTrace();
					}
				}
			});
			updateThread.start();
	}

	/**
	 * One update pass. It returns without effect when there is no description, the folder cannot
	 * be made, the server version is not newer, or the download or MD5 check fails. The prompt is
	 * shown only at the end of a verified file. Declared exceptions reach run and end the loop.
	 */
	private void updateAppOnce(
			String urlOfAppDescription,
			String reqJsonObjStr
		) throws ParseException, IOException, NullPointerException, JSONException {

		String appDescOnServ = Util.SelfUpgrade.recvAppVerDesc(urlOfAppDescription, reqJsonObjStr);

		if (appDescOnServ != null) {
			// pre work
			String selfUpdateDirPath = getSelfUpdateDirPath();
			if (selfUpdateDirPath == null) {
				return;
			}
			// parse description json
			String md5OnServer = Util.SelfUpgrade.getValueOfUpdate(Consts.SelfUpdate.APPVER_SERV_MD5, appDescOnServ);
			String downUrlOnServer = Util.SelfUpgrade.getValueOfUpdate(Consts.SelfUpdate.APPVER_SERV_DOWNLOAD_URL, appDescOnServ);
			String newVerRemarks = Util.SelfUpgrade.getValueOfUpdate(Consts.SelfUpdate.APPVER_SERV_REMARKS, appDescOnServ);
			String verCodeOnServer = Util.SelfUpgrade.getValueOfUpdate(Consts.SelfUpdate.APPVER_SERV_RELATIVE_VER, appDescOnServ);
			String versionLocal = getCurrentVersionName();
			// hasNewVersion gives false for any version part that cannot be parsed, so a malformed
			// server version counts as not newer.
			if (! hasNewVersion(verCodeOnServer, versionLocal)) {
				Log.i("welhzh self update", "current version is new, exit updating...");
				return;
			}

			// delete old apk file
			deleteAllApkFilesExceptFor(md5OnServer, selfUpdateDirPath);

			// download if has new file
			String downloadedNewestFileName = selfUpdateDirPath + "/" + md5OnServer + TAIL;
			// The name is the server MD5 plus .apk, so a later pass for the same build finds the
			// same file again by name. Apk files under other names were deleted just before this.
			newestDownloadedApkFileName = downloadedNewestFileName;
			File downloadedNewestFile = new File(downloadedNewestFileName);

			if (downloadedNewestFile.exists() && ! downloadedNewestFile.isDirectory()) {	// a file was downloaded last time
				String md5OfDownloadedNewestFile = Util.getMd5OfFile(downloadedNewestFile.toString());
				Log.i("welhzh self update", "md5 of last time downloaded file: " + md5OfDownloadedNewestFile);
				// A matching hash shows the earlier download is complete and intact, so the pass
				// skips the network.
				if (strEqualsIgnoreCase(md5OnServer, md5OfDownloadedNewestFile)) {
					// use last downloaded file
					Log.i("welhzh self update", "last time downloaded file is the same file(apk) as on server, use it to update");
				} else {	// last time downloaded file is not the same as server, download new one
					// download now
					Log.i("welhzh self update","begin download apk file now");
					// The download writes into the same path as the stale file. A failure deletes
					// the file, so the next pass starts without it.
					boolean success = Util.Download.downloadAutoResume(downUrlOnServer, downloadedNewestFile.toString());

					// if not downloaded success or downloaded apk file is error, delete it and return
					if (! success) {
						Log.i("welhzh self update","error occured when downloading apk file, exit updating...");
						downloadedNewestFile.delete();
						return;
					}
					md5OfDownloadedNewestFile = Util.getMd5OfFile(downloadedNewestFile.toString());
					Log.i("welhzh self update", "md5 of downloaded file: " + md5OfDownloadedNewestFile);
					if (! strEqualsIgnoreCase(md5OnServer, md5OfDownloadedNewestFile)) {
						Log.i("welhzh self update", "downloaded apk file is error, delete it...");
						downloadedNewestFile.delete();
						return;
					}
				}
			} else {	// no file, download file
				// download now
				Log.i("welhzh self update","begin download apk file now");
				// Same download-and-verify steps as the stale-file branch; on any failure the file
				// is deleted, so a bad APK does not reach the prompt.
				boolean success = Util.Download.downloadAutoResume(downUrlOnServer, downloadedNewestFile.toString());

				// if not downloaded success or downloaded apk file is error, delete it and return
				if (! success) {
					Log.i("welhzh self update","error occured when downloading apk file, exit updating...");
					downloadedNewestFile.delete();
					return;
				}
				String md5OfDownloadedNewestFile = Util.getMd5OfFile(downloadedNewestFile.toString());
				Log.i("welhzh self update", "md5 of downloaded file: " + md5OfDownloadedNewestFile);
				if (! strEqualsIgnoreCase(md5OnServer, md5OfDownloadedNewestFile)) {
					Log.i("welhzh self update", "downloaded apk file is error, delete it...");
					downloadedNewestFile.delete();
					return;
				}
			}

			// Reached only with a file whose MD5 matches the server's value.
			popupDialogAfterApkDownloaded(verCodeOnServer, versionLocal, newVerRemarks);
		}
	}

	/**
	 * Built with the no-argument constructor while the Application object is created, so it is
	 * bound to the main looper and handleMessage runs on the main thread. msg.obj must be the
	 * three-element array from popupDialogAfterApkDownloaded, in the order server version, local
	 * version, remarks.
	 */
	private Handler handlerPopupDialogAfterApkDownloaded = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String[] verCodesStrings = (String[]) msg.obj;
			String verCodeOnServer = verCodesStrings[0];
			String currentVerCodeStr = verCodesStrings[1];
			String remarks = verCodesStrings[2];
			popupUpdateActivity(verCodeOnServer, currentVerCodeStr, remarks);
		}
	};

	/*
	 * popup dialog for user to choose to update or not.
	 */
	private void popupDialogAfterApkDownloaded(
		String verCodeOnServer,			// new ver code
		String currentVerCodeStr,		// current ver code
		String remarks) {				// remarks on new ver

		if (! popupNotify) {
			return;
		}

		// The values go to the main-thread handler rather than the update thread starting the
		// activity itself.
		Message msg = new Message();

		// verCodeOnServer is very important to tell the popup dialog that which version it will update to
		String[] verCodesStrings = new String[] {verCodeOnServer, currentVerCodeStr, remarks};
		msg.obj = verCodesStrings;
		handlerPopupDialogAfterApkDownloaded.sendMessage(msg);
	}

	private void popupUpdateActivity(
		String verCodeOnServer,			// new ver code
		String currentVerCodeStr,		// current ver code
		String remarks)	{				// remarks on new ver

		if (! popupNotify) {
			return;
		}

		Intent updateIntent = new Intent(this, PopupUpdateActivity.class);
		updateIntent.putExtra(PopupUpdateActivity.VER_CODE_ONSERVER, verCodeOnServer);
		updateIntent.putExtra(PopupUpdateActivity.CURRENT_VER_CODE_STR, currentVerCodeStr);
		updateIntent.putExtra(PopupUpdateActivity.REMARKS, remarks);
		updateIntent.putExtra(PopupUpdateActivity.FILE_DOWNLOADED_PATH, newestDownloadedApkFileName);

		// Needed because this Context is the Application and not an Activity; starting an activity
		// from such a context requires FLAG_ACTIVITY_NEW_TASK.
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(updateIntent);
	}

	/**
	 * Deletes every non-directory .apk file found in the update folder except the one named for
	 * the server MD5. Paths are compared without regard to case, so a cached name that differs
	 * only in letter case is kept as well.
	 */
	private void deleteAllApkFilesExceptFor(String md5OnServer, String selfUpdateDirPath) {
		File[] files = Util.Filer.findFilesEndWith(TAIL, selfUpdateDirPath);
		if (files.length > 0) {
			File doNotDelete = new File(selfUpdateDirPath + "/" + md5OnServer + TAIL);
			for (File file : files) {
				if (strEqualsIgnoreCase(doNotDelete.toString(), file.toString())) {
					continue;
				}
				if (file.isDirectory()) {
					continue;
				}
				file.delete();
			}
		}
	}

	private boolean strEqualsIgnoreCase(String str1, String str2) {
		// A null on either side counts as unequal, so a null hash is treated as a mismatch.
		if (str1 == null || str2 == null) {
			return false;
		}
		return str1.toLowerCase(Locale.getDefault()).equals(str2.toLowerCase(Locale.getDefault()));
	}

	/**
	 * Returns the update subfolder of the app's files directory, or null when Util.Filer cannot
	 * create it. chmod 711 lets other users pass through the files directory without listing it;
	 * with the 644 later set on the APK, a process running as another user can reach the file by
	 * its path. waitFor makes the mode change finish before the folder is used.
	 */
	private String getSelfUpdateDirPath() {
		String dir = getFilesDir().toString();
		if (dir != null) {
			File dirFile = new File(dir);
			dirFile.setExecutable(true);
			dirFile.setReadable(true);
			dirFile.setWritable(true);
			try {
				Runtime.getRuntime().exec(new String[]{"chmod", "711", dir}).waitFor();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}

		File dirCreated = Util.Filer.createDirIfNotExists(dir + "/" + Consts.SelfUpdate.DIR);
		return dirCreated == null ? null : dirCreated.toString();
	}

	private String getCurrentVersionName(){
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return pInfo.versionName;
	}

	// compare currentVerCodeStr with verCodeOnServer, if verCodeOnServer is the latest, return true; else return false
	private boolean hasNewVersion(String verCodeOnServer, String currentVerCodeStr) {
		// Returns true only when the server string is non-empty and either no local version is
		// known or the numeric comparison finds the server ahead. Any exception, such as a
		// non-numeric part like 1.2-beta, is caught and gives false.
		boolean ret = false;

		try {

			if (verCodeOnServer != null && verCodeOnServer.length() > 0) {
				if (currentVerCodeStr == null || currentVerCodeStr.length() <= 0) {
					return true;
				}
				// The dot is escaped because split takes a regular expression.
				String[] onServer = verCodeOnServer.split("\\.");
				String[] currents = currentVerCodeStr.split("\\.");
				ret = hasNewVersion(onServer, currents);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Pads the shorter array with "0" and then compares parts as integers from the left; the first
	 * unequal part decides. Server 1.10 against local 1.2 compares 1 with 1, then 10 with 2, and
	 * returns true. Server 2.0 against local 2.0.0 pads to 2.0.0, finds every part equal, and
	 * returns false.
	 */
	private boolean hasNewVersion(String[] onServer, String[] currents) {
		if (currents.length > onServer.length) {
			onServer = rebuildArray(onServer, currents.length);
		} else if (currents.length < onServer.length) {
			currents = rebuildArray(currents, onServer.length);
		}

		for (int i = 0, size = currents.length; i < size; i++) {
			if (Integer.parseInt(onServer[i]) > Integer.parseInt(currents[i])) {
				return true;
			}
			if (Integer.parseInt(onServer[i]) < Integer.parseInt(currents[i])) {
				return false;
			}
		}

		return false;
	}

	// increase shorter array's length to len, default: "0"
	private String[] rebuildArray(String[] shorter, int len) {
		// When shorter is already len long or longer, the same array comes back rather than a
		// copy.
		String[] ret = shorter;
		if (len > shorter.length) {
			String[] strs = new String[len];
			for (int i = 0; i < shorter.length; i++) {
				strs[i] = shorter[i];
			}
			for (int i = shorter.length; i < strs.length; i++) {
				strs[i] = "0";
			}
			ret = strs;
		}
		return ret;
	}

	/**
	 * Uses the same main-looper arrangement as the popup handler; msg.obj must be a String.
	 */
	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String toShowStr = (String) msg.obj;
			Toast.makeText(AccountApplication.this, toShowStr, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Can be called from any thread; null text is dropped instead of posted.
	 */
	public void toastInThread(String text) {
		if (text != null) {
			Message msg = new Message();
			msg.obj = text;
			toastHandler.sendMessage(msg);
		}
	}
}
