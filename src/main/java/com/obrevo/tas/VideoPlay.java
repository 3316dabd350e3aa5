/*
 * Video player that plays either the link from its intent or, for other types, one of two links
 * stored in shared preferences, chosen by the OnAir flag. onCreate reads the display metrics used
 * later for sizing, and loadingVideo then sets up the VideoView's prepared, error and completion
 * listeners and starts playback. OnAir is shared with the detail screen. Leaving through onExit or
 * reaching the end of playback sets it false, while the first preparation with it false sets it
 * true and relaunches the activity.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlay extends Activity{

	MyApplication myApp;									//myApp
	final Activity activity = this;							//activity
	
	/**
	 * Frame height in pixels for portrait, 300 until setScreenSize recomputes it.
	 */
	private int mSurfaceHeight = 300;
	private FrameLayout mFrame;							//비디오 사이즈
	DisplayMetrics disp;
	Display display;
	private ProgressDialog dialog;
	private String strType="", strLink="";
	
	@Override
	public void onBackPressed(){
		onExit();
	}
	 
	/**
	 * Clears OnAir on back and on playback end, so the next launch of a non-"v" type starts from
	 * strLink2.
	 */
	public void onExit() {
		SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putBoolean("OnAir", false);
		editor.commit();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);			//타이틀바 없애기
		setContentView(R.layout.videoplay);						//layout
		
		myApp=(MyApplication)this.getApplication(); 			//myapp 호출
		
		mFrame=(FrameLayout)findViewById(R.id.myfl);			//비디오 사이즈
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		disp=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disp);
		
		strType=getIntent().getStringExtra("strType");
		strLink=getIntent().getStringExtra("strLink");

		loadingVideo(strType);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Each branch locks the new orientation, resizes the frame, then returns to UNSPECIFIED so
		// the sensor decides the orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		Window win = getWindow();
		
		// 세로 모드
		if(newConfig.orientation  ==  Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setScreenSize(this, 300);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		// 가로 모드
		else if(newConfig.orientation  ==  Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	
			// 상태바를 숨긴다.
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
			// 프레임이 화면 전체를 채우도록 변경
			ViewGroup.LayoutParams params = mFrame.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			mFrame.setLayoutParams(params);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public void setScreenSize(Context context, int pixel){
		int rwidth=disp.widthPixels;
		// Scales a 640 by 360 frame to the screen width, keeping 16:9; for example, a width of
		// 1080 gives a factor of 1.6875 and a height of 607 after truncation.
		double mwidth=(double)rwidth/640;
		mSurfaceHeight=(int)(360*mwidth);
		
		ViewGroup.LayoutParams params = mFrame.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = mSurfaceHeight;
		mFrame.setLayoutParams(params);
	}
	

	public void loadingVideo(final String mType){
    	
		final SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
		final SharedPreferences.Editor editor=pref.edit();
    	
		dialog = ProgressDialog.show(VideoPlay.this, "", 
                "로딩 중입니다.\n잠시만 기다려주세요", true);
		
		final VideoView video = (VideoView)findViewById(R.id.videoview);
		// Type "v" plays the intent's link; any other type reads preferences, using strLink2 while
		// OnAir is false and strLink once it is true.
		if(strType.equals("v")){
			video.setVideoURI(Uri.parse(strLink));
		}else{
			if(pref.getBoolean("OnAir", false)==false){
				video.setVideoURI(Uri.parse(pref.getString("strLink2","")));
			}else{
				video.setVideoURI(Uri.parse(pref.getString("strLink","")));
			}
		}
		
		dialog.setCancelable(true);
		
		MediaController mediaController = new MediaController(VideoPlay.this);
		video.setMediaController(mediaController);
		
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer arg0) {
				dialog.cancel();
				dialog.dismiss();
				// On the first preparation with OnAir false, the flag is set and the activity
				// finishes and relaunches with the same intent, so the new instance plays the
				// preference strLink; after that OnAir is true and playback simply continues.
				if(pref.getBoolean("OnAir", false)==false){
					editor.putBoolean("OnAir", true);
					editor.commit();
					finish();
					startActivity(getIntent());
				}
			}
        });
		
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setCancelable(false);
				// Type "l" gets one message and every other type gets another; the dialog can't be
				// cancelled, and its button also finishes the screen.
				if(mType.equals("l")){
					alert.setMessage("생방송중이 아닙니다.");
				}
				else{
					alert.setMessage("코덱변환 중입니다.");
				}
				alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				        dialog.dismiss();
						finish();
				    }
				});
				alert.show();
			    return true;
			}
		});
		
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer arg0) {
				onExit();
			}
        });
		
        video.requestFocus();
        // start is called at once; the progress dialog stays up until onPrepared or onError closes
        // it.
        video.start();
    }
	
}
