package com.obrevo.tas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevo.tas.image.ImageDownloader;

import java.lang.reflect.InvocationTargetException;

public class AlbumDetail extends Activity implements OnClickListener {

	final Activity activity = this;
	private String strNo = "";
	/**
	 * Request code that onActivityResult matches to tell a file-chooser reply from any other
	 * result.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending callback for a chosen file; onActivityResult delivers to it at most once and then
	 * clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	// 현재 메인title을 보여주는 textview 그리고 뒤로가기버튼
	private TextView txtBigTitle;
	private LinearLayout llTab;
	private Button btnBack;
	private Button btnAlbum;
	private TextView txtTitle;
	private TextView txtDate;
	private ImageView ivImage;

	private ProgressBar mProgressBar;
	private WebView mWebView;
	private WebSettings mWebSettings;

	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;

	MyApplication myApp;

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Results for any other request code are ignored.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == this.mUploadMessage) {
				return;
			}
			// A cancelled pick or a reply without an intent delivers null, which tells the
			// callback that no file was chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();

			// Clearing the callback right after delivery keeps a second result from reaching it.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.albumdetail);

		myApp = (MyApplication) getApplication();

		findId();
		setTab();

		String strTitle = getIntent().getStringExtra("strTitle");
		String strDate = getIntent().getStringExtra("strDate");
		// Kept in a field because the album button passes the same number on to Album.
		strNo = getIntent().getStringExtra("strNo");
		String strImage = getIntent().getStringExtra("strImage");

		// 썸네일 이미지 로딩
		ImageDownloader.download(strImage, ivImage);

		txtTitle.setText(strTitle);
		txtDate.setText(strDate);

		mProgressBar = (ProgressBar) findViewById(R.id.myprogress);

		mWebView = (WebView) findViewById(R.id.mywebview);
		mWebView.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mWebView.setVisibility(View.INVISIBLE);
				System.exit(0);
			}

		});

		mWebSettings = mWebView.getSettings();
		// JavaScript, plugins and multiple windows are turned on for the content page, and
		// LOAD_NO_CACHE makes every load go to the network.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setPluginState(PluginState.ON);
		mWebSettings.setSupportMultipleWindows(true);

		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.setWebViewClient(new GoWebClient());
		// clearCache(true) also drops cached files on disk, so nothing from an earlier post is
		// reused when the page below loads.
		mWebView.clearCache(true);
		// The address is the server string followed by content.php?no= and the post number, for
		// example content.php?no=7 for post 7.
		mWebView.loadUrl(getString(R.string.server) + "content.php?no=" + strNo);
	}

	public void findId() {

		txtBigTitle = (TextView) findViewById(R.id.mybigtitle);
		llTab = (LinearLayout) findViewById(R.id.mytab);
		txtTitle = (TextView) findViewById(R.id.mytitle);
		txtDate = (TextView) findViewById(R.id.mydate);
		ivImage = (ImageView) findViewById(R.id.myimage);
		btnBack = (Button) findViewById(R.id.myback);
		btnAlbum = (Button) findViewById(R.id.myalbum);

		// main menu 버튼
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);

		// 전역 버튼 리스너 등록
		btnBack.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);

		txtBigTitle.setText(myApp.getbig_title());
	}

	public void setTab() {

		if (myApp.getbig_title().equals(getString(R.string.tab2))) {
			llTab.setBackgroundResource(R.drawable.tab2);
		} else if (myApp.getbig_title().equals(getString(R.string.tab3))) {
			llTab.setBackgroundResource(R.drawable.tab3);
		} else if (myApp.getbig_title().equals(getString(R.string.tab4))) {
			llTab.setBackgroundResource(R.drawable.tab4);
		} else {
			llTab.setBackgroundResource(R.drawable.tab1);
		}
	}

	/**
	 * Progress bar is visible from the start of each page load until that page finishes.
	 */
	private class GoWebClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		public void onPageFinished(WebView view, String url) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		/**
		 * Always returns true, so the WebView never follows a link by itself: each link is either
		 * loaded here explicitly or handed to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 동영상 주소는 외부 플레이어로 연다
			String back3 = url.substring(url.length() - 3, url.length());
			if (back3.equals("mp4")) {
				go_out_mobile(url);
			} else if (url.startsWith("rtsp://")) {
				go_out_mobile(url);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

	/**
	 * When no installed app handles the VIEW intent, the exception is caught and a toast says so.
	 */
	public void go_out_mobile(String m_movie_path) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(m_movie_path));
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "실행할 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * WebView.onPause is looked up by name and called through reflection; any failure in the
	 * lookup or the call is swallowed and the page keeps running as before.
	 */
	public void onPause() {

		super.onPause();

		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(mWebView, (Object[]) null);

		} catch (ClassNotFoundException cnfe) {

		} catch (NoSuchMethodException nsme) {

		} catch (InvocationTargetException ite) {

		} catch (IllegalAccessException iae) {

		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Same reflective call for WebView.onResume, again ignoring any failure.
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onResume", (Class[]) null)
					.invoke(mWebView, (Object[]) null);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {

		// The menu buttons behave as on the album screen: set the shared title first, then start
		// the target screen with CLEAR_TOP.
		Intent intent;

		switch (v.getId()) {

		case R.id.myback:
			finish();
			break;

		case R.id.btn1:

			myApp.setbig_title(getString(R.string.tab1));

			intent = new Intent(AlbumDetail.this, Menu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;

		case R.id.btn2:
			myApp.setbig_title(getString(R.string.tab2));

			intent = new Intent(AlbumDetail.this, CateListview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("strCode", "1");
			startActivity(intent);

			break;

		case R.id.btn3:

			myApp.setbig_title(getString(R.string.tab3));

			intent = new Intent(AlbumDetail.this, CateListview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("strCode", "2");
			startActivity(intent);

			break;

		case R.id.btn4:

			myApp.setbig_title(getString(R.string.tab4));

			intent = new Intent(AlbumDetail.this, Info.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

			break;

		// Opens the album grid for this post's number; CLEAR_TOP finishes any screens above an
		// Album already in the task, and the custom slide animation replaces the default one.
		case R.id.myalbum:

			intent = new Intent(AlbumDetail.this, Album.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("strNo", strNo);
			startActivity(intent);
			overridePendingTransition(R.anim.front_start, R.anim.front_end);
			break;
		}
	}
}
