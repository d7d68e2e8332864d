/*
 * Screen that asks the user to install an APK that AccountApplication has already downloaded and
 * verified. It reads the server version, current version, remarks and file path from the Intent
 * extras and fills three text views. The update button loosens the file's permissions, hands the
 * file to the system installer through an ACTION_VIEW Intent, and then closes this screen.
 */
package com.syvovio.maccountcenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class PopupUpdateActivity extends Activity {
	/**
	 * AccountApplication.popupUpdateActivity writes its extras under these constants, so both
	 * sides share the same key names.
	 */
	public static final String VER_CODE_ONSERVER = "verCodeOnServer";
	public static final String CURRENT_VER_CODE_STR = "currentVerCodeStr";
	public static final String REMARKS = "remarks";
	public static final String FILE_DOWNLOADED_PATH = "newestDownloadedApkFileName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.popup_dialog_self_update);

		Intent receivedIntent = getIntent();
		String verCodeOnServer = receivedIntent.getStringExtra(VER_CODE_ONSERVER);
		String currentVerCodeStr = receivedIntent.getStringExtra(CURRENT_VER_CODE_STR);
		String remarks = receivedIntent.getStringExtra(REMARKS);
		final String newestDownloadedApkFileName = receivedIntent.getStringExtra(FILE_DOWNLOADED_PATH);
		// Without both versions and the path, the layout stays on screen with its texts unset and
		// no listener on the button; missing remarks are allowed.
		if (verCodeOnServer == null ||
			currentVerCodeStr == null ||
			newestDownloadedApkFileName == null) {
			return;
		}

		TextView txtOldVer = findViewById(R.id.msg_old_ver);
		TextView txtNewVer = findViewById(R.id.msg_new_ver);
		TextView txtNewVerRemarks = findViewById(R.id.msg_new_ver_remarks);

		txtNewVer.setText("新的版本: " + verCodeOnServer);
		txtOldVer.setText("当前版本: " + currentVerCodeStr);
		txtNewVerRemarks.setText(remarks);

		// Empty or missing remarks hide their view rather than leave a blank line.
		if (remarks == null || remarks.length() <= 0) {
			txtNewVerRemarks.setVisibility(View.GONE);
		}

		Button updateNowBtn = findViewById(R.id.update_now);
		updateNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start a new activity, install apk file
				if (newestDownloadedApkFileName != null) {
					File theFile = new File(newestDownloadedApkFileName);
					theFile.setExecutable(true);
					theFile.setReadable(true);
					theFile.setWritable(true);
					try {
						// 644 gives every user read access, so the installer, which runs as a
						// different user, can open the file.
						Runtime.getRuntime().exec("chmod 644 " + newestDownloadedApkFileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The APK MIME type makes ACTION_VIEW resolve to the package installer;
					// NEW_TASK runs it in its own task, and finish removes this prompt behind it.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(
						Uri.fromFile(new File(newestDownloadedApkFileName)),
						"application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					PopupUpdateActivity.this.finish();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
