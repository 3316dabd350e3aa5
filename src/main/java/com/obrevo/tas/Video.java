/*
 * Shows one item's detail screen: the title, date and image come from the launching intent, and a
 * WebView loads the server's content page for the item's number. The app-wide big title picks the
 * tab background, and the four bottom buttons rewrite it before they open other screens. Links
 * tapped inside the page are handed to outside apps through go_out_mobile. The play button stores
 * an OnAir flag and then passes the intent's link on to VideoPlay.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

public class Video extends Activity implements View.OnClickListener{
	
	MyApplication myApp;						//myApp
	final Activity activity = this;				//activity
	private TextView txtBigTitle, 
					 txtTitle, txtDate;			//타이틀
	private LinearLayout llTab;					//탭메뉴
	private Button btnPlay, btnBack, 
				   btn1, btn2, btn3, btn4;		//버튼
	private ImageView ivImage;					//이미지

	private ProgressBar mProgressBar;			//웹로딩
	private WebView mWebView;
	private WebSettings mWebSettings;
	/**
	 * Link from the launching intent, kept so the play button can forward it to VideoPlay; it
	 * stays empty until onCreate fills it.
	 */
	private String strLink = "";
	
	//상단 뒤로가기
	@Override
	public void onBackPressed(){
		finish();
	}
	
	//웹업로드
	private final static int FILECHOOSER_RESULTCODE   = 1;
	/**
	 * Pending callback of a web file upload; it is answered once and then cleared, so a second
	 * result for the same request does nothing.
	 */
	private ValueCallback<Uri> mUploadMessage;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, 
			final Intent intent){
	        // Results for other requests, or results that arrive when no upload is waiting, are
	        // ignored.
	        if(requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null){
	        	return;
	        }
	        // A cancelled pick or a missing intent still answers the callback, with null.
	        Uri result = null;
	        if(intent != null && resultCode == RESULT_OK){
	            result = intent.getData();
	        }
	        mUploadMessage.onReceiveValue(result);
	        mUploadMessage = null;
	}
	
	//Create
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);					//타이틀바 없애기
		setContentView(R.layout.video);									//layout
		
		myApp=(MyApplication)this.getApplication(); 					//myapp 호출
		
		// findId reads myApp, so myApp must be set first; setTab in turn needs llTab, which findId
		// fills.
		findId();														//등록
		setTab();														//탭메뉴 이미지 설정

		String strTitle=getIntent().getStringExtra("strTitle");			//값 받기
		String strDate=getIntent().getStringExtra("strDate");			//값 받기
		strLink=getIntent().getStringExtra("strLink");					//값 받기
		String strImage=getIntent().getStringExtra("strImage");			//값 받기
		String strNo=getIntent().getStringExtra("strNo");				//값 받기
		
		ImageDownloader.download(strImage, ivImage);	   				//도매인 이미지 불러오기
		
		txtTitle.setText(strTitle);										//제목
		txtDate.setText(strDate);										//날짜
		
		
		mProgressBar = (ProgressBar) this.findViewById(R.id.myprogress);
		mWebView = (WebView) this.findViewById(R.id.mywebview);
        mWebView.setWebViewClient(new WebViewClient(){
        	
        	@Override
    	    public void onPageStarted(WebView view, String url, Bitmap favicon){

        		super.onPageStarted(view, url, favicon);
    	        mProgressBar.setVisibility(View.VISIBLE);
    	    }
    		
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			mProgressBar.setVisibility(View.INVISIBLE);
    		}
        	
    		@Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url){
    	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	        view.getContext().startActivity(intent);
    	        return true;
    	    }
        	
    		@Override
    	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
    	        mWebView.setVisibility(View.INVISIBLE);
    	        System.exit(0);
    	    }
        });
        
        // JavaScript, plugins and multiple windows are turned on and caching is turned off.
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient()); 
        
        // This replaces the client set above, since only the last client set receives callbacks.
        // Link clicks now go through GoWebClient, which also drives the progress bar.
        mWebView.setWebViewClient(new GoWebClient());
        // Together with LOAD_NO_CACHE, clearing the cache makes the page come from the server each
        // time this screen opens.
        mWebView.clearCache(true);
        // Example: with strNo "15" the page is the server string followed by content.php?no=15,
        // and a missing extra gives no=null.
        mWebView.loadUrl(getString(R.string.server)+"content.php?no="+strNo);
	}
	
	
	//등록
	public void findId(){
		txtBigTitle=(TextView)findViewById(R.id.mybigtitle);			//메인 타이틀
		llTab=(LinearLayout)findViewById(R.id.mytab);					//탭메뉴
		
		txtTitle=(TextView)findViewById(R.id.mytitle);					//상세 제목
		txtDate=(TextView)findViewById(R.id.mydate);					//상세 날짜
		ivImage=(ImageView)findViewById(R.id.myimage);					//상세 이미지
		
		btnBack=(Button)findViewById(R.id.myback);						//닫기
		btnPlay=(Button)findViewById(R.id.myplay);						//플레이
		
		btn1=(Button)findViewById(R.id.btn1);							//하단메뉴 1
		btn2=(Button)findViewById(R.id.btn2);							//하단메뉴 2
		btn3=(Button)findViewById(R.id.btn3);							//하단메뉴 3
		btn4=(Button)findViewById(R.id.btn4);							//하단메뉴 4
		
		btnBack.setOnClickListener(this);								//클릭리스너
		btnPlay.setOnClickListener(this);								//클릭리스너
		btn1.setOnClickListener(this);									//클릭리스너
		btn2.setOnClickListener(this);									//클릭리스너
		btn3.setOnClickListener(this);									//클릭리스너
		btn4.setOnClickListener(this);									//클릭리스너
		
		txtBigTitle.setText(myApp.getbig_title());						//메인 타이틀
	}
	
	

	//탭메뉴 이미지 설정
	public void setTab(){
		// Compares the big title with the tab names; a title that matches none of tab2, tab3 or
		// tab4 gets the tab1 background.
		if(myApp.getbig_title().equals( getString(R.string.tab2) )){
			llTab.setBackgroundResource(R.drawable.tab2);
		}else if(myApp.getbig_title().equals( getString(R.string.tab3) )){
			llTab.setBackgroundResource(R.drawable.tab3);
		}else if(myApp.getbig_title().equals( getString(R.string.tab4) )){
			llTab.setBackgroundResource(R.drawable.tab4);
		}else{
			llTab.setBackgroundResource(R.drawable.tab1);
		}
	}
	
	//동영상 실행은
    public void go_out_mobile(String strURL) {
        try {
            // Hands the URL to whatever app handles ACTION_VIEW; when no app does, startActivity
            // throws and the user sees a toast instead of a crash.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "실행할 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }
	
	
	@Override
    public void onPause(){
        super.onPause();
         
        try{    
                // Calls WebView.onPause through reflection so the page pauses along with the
                // activity; onResume does the reverse, and any lookup or call failure is dropped
                // silently.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);             
        }catch(ClassNotFoundException cnfe){ 
        }catch(NoSuchMethodException nsme){
        }catch(InvocationTargetException ite){
        }catch(IllegalAccessException iae){
        }
    }
	
	@Override
    public void onResume(){
        super.onResume();
        
        try{
                Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWebView, (Object[]) null);
        }catch(Exception e){
        }
    }
	
	//클릭리스너
	public void onClick(View v){
		
		Intent intent;
		switch(v.getId()){
		case R.id.myback:
			finish();
			break;
			
		case R.id.btn1:
			// Each bottom button first stores its tab name as the big title, which findId and
			// setTab read; CLEAR_TOP brings an instance already in the task to the top and
			// finishes the screens above it.
			myApp.setbig_title( getString(R.string.tab1) );
			intent=new Intent(this,Menu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;			
		case R.id.btn2:
			myApp.setbig_title( getString(R.string.tab2) );
			intent=new Intent(this,Listview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// btn2 and btn3 open the same list screen and differ only in the strCode extra, "1" or
			// "2".
			intent.putExtra("strCode", "1");
			startActivity(intent);
			break;
		case R.id.btn3:
			myApp.setbig_title( getString(R.string.tab3) );
			intent=new Intent(this,Listview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("strCode", "2");
			startActivity(intent);
			break;
		case R.id.btn4:
			myApp.setbig_title( getString(R.string.tab4) );
			intent=new Intent(this,Info.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;
			
		case R.id.myplay:
			// The flag is committed before VideoPlay starts, so its onPrepared finds OnAir true
			// and plays on without relaunching itself.
			SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
			SharedPreferences.Editor editor=pref.edit();
			editor.putBoolean("OnAir", true);
			editor.commit();
			
			intent=new Intent(this,VideoPlay.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("strLink", strLink);
			// Type "v" makes VideoPlay play strLink from this intent rather than the links kept in
			// preferences.
			intent.putExtra("strType", "v");
			startActivity(intent);
			overridePendingTransition(R.anim.front_start, R.anim.front_end);
			break;
		}
	}
	
	/**
	 * This client is the one in effect on the WebView: it shows the progress bar while a page
	 * loads and sends every link the page follows out of the WebView.
	 */
	private class GoWebClient extends WebViewClient {
        
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            if( url.substring( url.length()-3, url.length()).equals("mp4") ){
                go_out_mobile(url);
            }else if(url.startsWith("rtsp://")) {
                go_out_mobile(url);
            } else{
                go_out_mobile(url);
            }           
            return true;
        }
    }
	
}
