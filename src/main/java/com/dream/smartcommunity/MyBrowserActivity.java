/*
 * Hosts a WebView that opens the URL from the launching intent's "url" extra, or the fixed default
 * address when that extra is missing or empty, and shows the "title" extra in the header. onCreate
 * reads the extras, builds a connectivity receiver and calls initViews, which configures the
 * WebView and attaches the two nested clients. The clients and the activity share volatile flags:
 * a failed-page title raises should_Goback, so the next page start steps back one entry. onResume
 * and onPause pair the receiver registration, cookie syncing and WebView timers.
 */
package com.dream.smartcommunity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.smartcommunity.utils.Utils;

public class MyBrowserActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Preferences file and key names; SP_Sign is static, so it holds the preferences from the most
	 * recently created instance and stays null until the first onCreate.
	 */
	public static final String sign_xml = "sign";
	public static final String sign_key = "is_sign";
	public static SharedPreferences SP_Sign;

	public static String INTENT_KEY_URL = "url";
	public static String INTENT_KEY_TITLE = "title";
	private WebView browser;
	/**
	 * Replaced in onCreate by the "url" extra whenever that extra is non-empty.
	 */
	private String DEFAULTURL = "http://www.community.example/";

	public MyWebChromeClient mWebChromeClient;
	public MyWebviewClient mWebViewClient;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Raised by the progress dialog's back key and by onPause; nothing here clears it, so once
	 * raised it stays raised for this instance.
	 */
	private volatile boolean need_Break = false;
	/**
	 * Set by onReceivedTitle when the error page title appears, then consumed and cleared by the
	 * next onPageStarted that finds the network up.
	 */
	private volatile boolean should_Goback = false;
	/**
	 * True from a page start or any progress below 100 until progress reaches 100.
	 */
	private boolean mInLoad;

	private BroadcastReceiver mNetworkStateIntentReceiver;
	private IntentFilter mNetworkStateChangedFilter;
	/**
	 * Recomputed at every page start rather than by the receiver.
	 */
	private volatile boolean mIsNetworkUp;

	private TextView mTextViewTitle, mTextViewBack;
	private String title="";
	private String url="";
	private ProgressBar mProgressBarCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.my_browser_activity);
		try {
			// getStringExtra yields null for a missing extra; TextUtils.isEmpty treats null as
			// empty, so the default address is kept.
			title = getIntent().getStringExtra(INTENT_KEY_TITLE);
			url = getIntent().getStringExtra(INTENT_KEY_URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			DEFAULTURL = url;
		}
		// 注册监听网络状态改变的receiver
		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Only logs the action and the no-connectivity flag; it changes no state, so page starts
		// still check the network themselves.
		mNetworkStateIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println(" dream--->mNetworkStateIntentReceiver Action=="
						+ intent.getAction().toString());
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					boolean down = intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					System.out
							.println("dream--->mNetworkStateIntentReceiver down== "
									+ down);
				}
			}
		};
		// Mode 0 is MODE_PRIVATE.
		SP_Sign = getSharedPreferences(sign_xml, 0);
		initViews();
	}

	private void initViews() {
		mTextViewTitle = (TextView) findViewById(R.id.textview_title);
		mTextViewBack = (TextView) findViewById(R.id.textview_back);
		mTextViewBack.setOnClickListener(this);
		if (!TextUtils.isEmpty(title)) {
			mTextViewTitle.setText(title);
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				System.out.println("mProgressDialog happen key ");
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					System.out.println("mProgressDialog key back ");
					need_Break = true;
				}
				// Returning false leaves the key to the dialog's normal handling, so back still
				// cancels it after the flag is set.
				return false;
			}
		});

		browser = (WebView) findViewById(R.id.webview);
		// 设置初始屏幕的缩放倍数
		browser.setInitialScale(90);

		WebSettings webSettings = browser.getSettings();
		// 设置WebView是否运行JavaScript脚本，默认是false
		webSettings.setJavaScriptEnabled(true);
		// 设置WebView是否运行插件
		webSettings.setPluginsEnabled(true);
		// 设置WebView是否保存表单数据
		webSettings.setSaveFormData(true);
		// 设置WebView是否保存密码
		webSettings.setSavePassword(false);
		// 设置WebView是否支持缩放 默认是true
		webSettings.setSupportZoom(true);
		// 设置WebView是否使用内置的缩放机制 默认是false
		webSettings.setBuiltInZoomControls(true);
		// 设置WebView的默认缩放密度
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 设置可得到的插件的状态
		webSettings.setPluginState(WebSettings.PluginState.ON);
		browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebViewClient = new MyWebviewClient();
		mWebChromeClient = new MyWebChromeClient();
		browser.setWebViewClient(mWebViewClient);
		browser.setWebChromeClient(mWebChromeClient);
		// mProgressBarCircle is looked up after this call; the chrome client only touches it from
		// progress callbacks that run on the main thread after initViews returns.
		browser.loadUrl(DEFAULTURL);

		mProgressBarCircle = (ProgressBar) findViewById(R.id.circleProgressBar);
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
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

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so network changes are logged only while
		// the activity is in the foreground.
		registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
		// Must run before any CookieSyncManager.getInstance call, which the clients make on page
		// start and at full progress.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		if (browser != null) {
			browser.resumeTimers();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("my browser onPause");
		try {
			// Stops the current load and pauses timers; the try block keeps a failed unregister
			// from escaping onPause.
			need_Break = true;
			browser.stopLoading();
			browser.pauseTimers();
			//final for store the cookies
			CookieSyncManager.getInstance().stopSync();
			// 注销
			unregisterReceiver(mNetworkStateIntentReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////Broswer/////////////////////////////////
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			System.out.println("dream------>onProgressChanged progress=="
					+ progress);
			// The window progress feature expects 0 to 10000, so WebView progress 0 to 100 is
			// scaled; for example 45 becomes 4500.
			MyBrowserActivity.this.setProgress(progress * 100);
			if (progress == 100) {
				if (mInLoad) {
					mInLoad = false;
				}
				// At full progress cookies are flushed and the spinner hidden; any lower value
				// shows it again.
				CookieSyncManager.getInstance().sync();
				mProgressBarCircle.setVisibility(View.GONE);
			} else {
				if (!mInLoad) {
					mInLoad = true;
				}
				mProgressBarCircle.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			System.out.println("onReceivedTitle title =" + title);

			String Originalurl = view.getOriginalUrl();
			String url = view.getUrl();
			System.out.println("onReceivedTitle getOriginalUrl =" + Originalurl);
			System.out.println("onReceivedTitle getUrl =" + url);
			// 网页加载出错时，标记下次加载时返回上一页
			if (title.contains("Web page not available")) {
				System.out.println(" onReceivedTitle  should_Goback");
				should_Goback = true;
			}
		}

		private String buildUrlTitle(String url, String title) {
			String urlTitle = "";
			if (url != null) {
				String titleUrl = url;
				if (title != null && title.length() > 0) {
					if (titleUrl != null && titleUrl.length() > 0) {
						urlTitle = titleUrl + ": " + title;
					} else {
						urlTitle = title;
					}
				} else if (titleUrl != null) {
					urlTitle = titleUrl;
				}
			}
			return urlTitle;
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			System.out.println("onReceivedIcon");
		}
	}

	private class MyWebviewClient extends WebViewClient {

		private static final int mNoSpace = 5;
		private static final int mCoverDone = 4;
		private static final int mException = 7;
		private static final int mSizeZore = 6;
		private static final int mEnd = 8;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("onPageStarted ");
			System.out.println("url:=" + url);
			// Delays the pending cookie sync while the new page loads.
			CookieSyncManager.getInstance().resetSync();
			mInLoad = true;
			// 判断是否联网了
			mIsNetworkUp = Utils.getNetWorkStatus(MyBrowserActivity.this);
			System.out.println("onPageStarted mIsNetworkUp=" + mIsNetworkUp);

			if (!mIsNetworkUp) {
				// The alert is built once and reused, so repeated offline page starts show at most
				// one dialog.
				if (mAlertDialog == null) {
					mAlertDialog = new AlertDialog.Builder(MyBrowserActivity.this)
							.setTitle("提示")
							.setMessage("无网络，请确定是否开启了无线网络。")
							.setPositiveButton("确定", null).show();
					System.out
							.println("onPageStarted show AlerDialog mAlertDialog.isShowing()="
									+ mAlertDialog.isShowing());
				}else{
					if (!mAlertDialog.isShowing()) {
						mAlertDialog.show();
					}
				}
				if (view != null) {
					// Tells the page's scripts that the network is down.
					view.setNetworkAvailable(false);
				}
			} else {
				System.out
						.println("onPageStarted show Loading and disable koboBrowser ");
				// mIsNetworkUp is already true in this branch; the new load is stopped and history
				// moves back one entry, then the flag is cleared so one error causes only one step
				// back.
				if (should_Goback && mIsNetworkUp) {
					System.out.println(" onPageStarted should_Goback");
					browser.stopLoading();
					browser.goBack();
					should_Goback = false;
				} else {
					System.out.println(" onPageStarted should_Goback="
							+ should_Goback);
				}
			}
		}

		
		/**
		 * 显示Toast。
		 * 
		 * @param toastText
		 *            要显示的内容。
		 */
		private void showToast(String toastText) {
			// Created with empty text and filled afterwards so the text can then be centred on
			// screen.
			Toast toast = Toast.makeText(MyBrowserActivity.this, "",
					Toast.LENGTH_LONG);
			toast.setText(toastText);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		/**
		 * Created lazily in onPageStarted on the first offline page start.
		 */
		AlertDialog mAlertDialog;
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("msg.what=" + msg.what);
				switch (msg.what) {

				case mSizeZore:
					showToast("file_size_zero");
					break;

				case mException:
					showToast(msg.obj.toString());
					break;

				case mEnd:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("dream", "***on page finished");
			// After every finished page the global myFunction defined by the page is invoked
			// through a javascript: URL; a page without it only gets a script error inside the
			// page.
			browser.loadUrl("javascript:myFunction()");
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.println("onLoadResource url=" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			System.out.println("onReceivedError errorCode=" + errorCode
					+ "description-->" + description + "failingUrl-->"
					+ failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// The default handling cancels the authentication request, so protected pages are not
			// shown.
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			System.out.println("onReceivedHttpAuthRequest host=" + host
					+ " realm=" + realm);
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (browser != null) {
			// Passing false clears only the in-memory cache and keeps the cached files on disk.
			browser.clearCache(false);
		}
		// Only a hint to the runtime; collection is not guaranteed.
		System.gc();
	}

}
