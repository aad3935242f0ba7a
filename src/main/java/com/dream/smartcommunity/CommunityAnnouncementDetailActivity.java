/*
 * Shows one announcement that arrives serialized in the launching Intent. onCreate reads it under
 * INTENT_KEY_ANNOUNCEMENT, binds the views through initViews, fills the title, content, author and
 * formatted time, then loads the announcement's file path into the WebView. A Handler on the main
 * thread keeps one progress dialog and shows toasts for messages posted from a background thread,
 * which checks network status first. Tapping the back text view finishes the activity.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dream.smartcommunity.model.CommunityAnnouncement;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;

public class CommunityAnnouncementDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private TextView tvBack, tvTitle, tvNewsTitle, tvNewsContent, tvAuthor, tvTime;
	private WebView webView;
	private CommunityAnnouncement communityAnnouncement;
	private ProgressDialog mProgressDialog;
	private int type = 1;
	public static String INTENT_KEY_ANNOUNCEMENT = "announcement";

	/**
	 * Created on the main thread, so background threads post messages here instead of touching
	 * views; msg.obj carries the dialog or toast text.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				// Any previous dialog is dismissed and dropped before a new one is built, so
				// mProgressDialog holds at most one dialog.
				try {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(CommunityAnnouncementDetailActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(CommunityAnnouncementDetailActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_news_detail_activity);
		// A failed read or cast leaves communityAnnouncement null, and the whole fill-in block
		// below is then skipped, leaving the layout's own texts.
		try {
			communityAnnouncement = (CommunityAnnouncement) getIntent().getSerializableExtra(INTENT_KEY_ANNOUNCEMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		try {
			if (null != communityAnnouncement) {
				String title = communityAnnouncement.getTitle();
				String content = communityAnnouncement.getContent();
				String time = communityAnnouncement.getTime();
				String author = communityAnnouncement.getPublisher();
				String url = communityAnnouncement.getFileUrl();
				// Null or empty fields are shown as empty text rather than left as layout
				// defaults.
				if (!TextUtils.isEmpty(title)) {
					tvNewsTitle.setText(title);
				} else {
					tvNewsTitle.setText("");
				}
				if (!TextUtils.isEmpty(content)) {
					tvNewsContent.setText(content);
				} else {
					tvNewsContent.setText("");
				}
				if (!TextUtils.isEmpty(author)) {
					tvAuthor.setText(author);
				} else {
					tvAuthor.setText("");
				}
				if (!TextUtils.isEmpty(time)) {
					// time holds seconds since the epoch as a decimal string; multiplying by 1000
					// gives milliseconds, e.g. "1500000000" becomes 1500000000000 before
					// formatting to year-month-day hour:minute. A non-numeric value throws
					// NumberFormatException, caught below, and that also skips loading the
					// WebView.
					tvTime.setText(TimeUtil.longToString(Long.parseLong(time) * 1000, "yyyy-MM-dd HH:mm"));
				} else {
					tvTime.setText("");
				}
				// The file URL is appended as a relative path to a fixed host; a null url is
				// concatenated as the text "null".
				webView.loadUrl("http://www.portal.example/" + url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after setContentView, because every lookup is by id in that layout; JavaScript is
	 * enabled for the pages the WebView loads later.
	 */
	private void initViews() {
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("小区公告");
		tvNewsTitle = (TextView) findViewById(R.id.textview_news_title);
		tvNewsContent = (TextView) findViewById(R.id.textview_news_content);
		tvAuthor = (TextView) findViewById(R.id.textview_author);
		tvTime = (TextView) findViewById(R.id.textview_time);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the show-dialog message first, then checks connectivity; with no connection it queues
	 * a toast and a dismiss and returns. Otherwise it sends REFRESH_VIEW, which this activity's
	 * handler passes to its default branch, and then dismisses the dialog.
	 */
	private class GetFriendListThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = CommunityAnnouncementDetailActivity.this.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = "";
			try {
				boolean b = Utils.getNetWorkStatus(CommunityAnnouncementDetailActivity.this);
				if (!b) {
					message = CommunityAnnouncementDetailActivity.this.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
