/*
 * Shows the info.php page in a WebView under the shared header, whose title text and tab-strip
 * image both come from the big title held in MyApplication. Each tab button first stores its tab's
 * name as the big title and then starts that tab's screen with CLEAR_TOP and no animation, so the
 * next screen reads the title it should show. Tabs 2 and 3 both open CateListview and differ only
 * in the strCode extra.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab 4: the broadcaster's information page, info.php, under the shared header and tab strip.
 */
public class Info extends Activity implements View.OnClickListener {

	MyApplication myApp;								//myApp
	private TextView txtBigTitle;						//타이틀
	private LinearLayout llTab;							//탭메뉴
	private Button btnBack, btn1, btn2, btn3, btn4;		//버튼
	/**
	 * Created from the layout in findId(); onCreate sets it up only after that call.
	 */
	private WebView mWebView;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);					//타이틀바 없애기
		setContentView(R.layout.info);									//layout

		// Must be set before findId() and setTab(), which both read the big title from it.
		myApp = (MyApplication) getApplication();

		findId();														//등록
		// Runs after findId() because it needs llTab.
		setTab();														//탭메뉴 이미지 설정

		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed from the page load inside this WebView instead
		// of being handed to another app.
		mWebView.setWebViewClient(new WebViewClient());
		// The page URL is the server string with "info.php" appended directly, with no separator
		// added.
		mWebView.loadUrl(getString(R.string.server) + "info.php");
	}

	//등록
	public void findId() {
		txtBigTitle = (TextView) findViewById(R.id.mybigtitle);
		llTab = (LinearLayout) findViewById(R.id.mytab);
		mWebView = (WebView) findViewById(R.id.mywebview);
		btnBack = (Button) findViewById(R.id.myback);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);

		btnBack.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);

		// The header shows whatever title the tab that opened this screen stored.
		txtBigTitle.setText(myApp.getbig_title());
	}

	//탭메뉴 이미지 설정
	public void setTab() {
		// The title is matched against the tab names; any other value, including tab1's own name,
		// falls through to the tab1 image.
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

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.myback:
			finish();
			break;
		case R.id.btn1:
			myApp.setbig_title(getString(R.string.tab1));
			// Each tab stores its title before starting the next screen, because that screen reads
			// the title in its own onCreate.
			intent = new Intent(this, Menu.class);
			// CLEAR_TOP removes the activities above an existing instance of the target in this
			// task instead of stacking a new copy on them.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;
		case R.id.btn2:
			myApp.setbig_title(getString(R.string.tab2));
			intent = new Intent(this, CateListview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Tabs 2 and 3 share CateListview; only this code, "1" here and "2" for tab 3, tells
			// them apart.
			intent.putExtra("strCode", "1");
			startActivity(intent);
			break;
		case R.id.btn3:
			myApp.setbig_title(getString(R.string.tab3));
			intent = new Intent(this, CateListview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("strCode", "2");
			startActivity(intent);
			break;
		case R.id.btn4:
			myApp.setbig_title(getString(R.string.tab4));
			// Tab 4 opens this same class again, under the tab4 title.
			intent = new Intent(this, Info.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;
		}
	}
}
