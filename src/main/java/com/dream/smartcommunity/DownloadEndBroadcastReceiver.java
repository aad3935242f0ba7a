/*
 * Handles the download-complete broadcast. If the finished download's id equals the id saved in
 * preferences under the APK download key, it queries DownloadManager for that download and opens
 * the local file with the package-archive MIME type to start installation. Any exception is logged
 * and a download-failure toast is shown.
 */
package com.dream.smartcommunity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import java.io.File;

/**
 * 下载完成后获取监听器
 */
public class DownloadEndBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(
					context);

			// Falls back to -1 when no id has been saved.
			long oldId = preferencesSettings.getPreferenceValue(
					SharedPreferencesSettings.PREFERENCE_KEY_APK_DOWNLOAD_ID,
					-1L);

			long downloadApkId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1L);

			// Only the download this app recorded triggers the install screen; other downloads are
			// ignored.
			if (oldId == downloadApkId) {
				DownloadManager mDownloadManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Intent install = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required because the activity is started from a receiver context
				// rather than from an Activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
				myDownloadQuery.setFilterById(downloadApkId);
				Cursor myDownload = mDownloadManager.query(myDownloadQuery);
				if (myDownload.moveToFirst()) {
					int fileNameIdx = myDownload
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					int fileUriIdx = myDownload
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String fileName = myDownload.getString(fileNameIdx);
					String fileUri = myDownload.getString(fileUriIdx);
					LogUtils.logDebug("****download end=" + fileName + " : "
							+ fileUri);
					// The install URI is built from the local filename column; the local URI
					// column is only logged.
					install.setDataAndType(Uri.fromFile(new File(fileName)),
							"application/vnd.android.package-archive");
					context.startActivity(install);
				}
				myDownload.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context,
					context.getString(R.string.soft_download_fail_message));
		}
	}

}
