/*
 * Launch screen: it checks for a network connection and shows an alert that closes the activity
 * when the user confirms. When a network is present, it fetches version.php off the UI thread and
 * shows the image whose URL is the text before the "*****" separator. Separately, a delayed
 * message opens Tas after 2000 ms and finishes the splash. onPause and onDestroy both remove that
 * pending message, and onPause also finishes the activity, so leaving the screen ends it.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Window;
import android.widget.ImageView;

import com.obrevo.tas.image.ImageDownloader;
import com.obrevo.tas.parser.XmlParsing;

public class Splash extends Activity {
	private static final int DELAY = 2000;
    /**
     * Only identifies the start message inside mHandler.
     */
    private static final int MESSAGE_START_ACTIVITY = 102030;
    
    private XmlParsing mXmlParsing;
    private ProgressDialog progress;
    
    private ImageView ivImage;
    
    /**
     * Created on the main thread, so startMainActivity runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_START_ACTIVITY:
                    startMainActivity();
                    break;
            }

        }
    };
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        
        ivImage = (ImageView) findViewById(R.id.myimage);
        
        mXmlParsing = new XmlParsing();
        
        if(!isNetworkAvailable(this)) {
        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setMessage("네트워크 상태를 확인하세요");
		    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
		    		
					finish();
		    		
				}
			});
		    alert.show();
        } else {
        	// Show a spinner wheel or 'loading' message
        	progress = new ProgressDialog(this);
        	progress.setMessage("Loading...");
        	progress.setCancelable(false);
        	new MyTask(progress).execute();
        }
        
        // Posted whether or not a network was found.
        mHandler.sendEmptyMessageDelayed(MESSAGE_START_ACTIVITY, DELAY);
        
    }
	
	public static boolean isNetworkAvailable(Context context) {
		boolean available = false;

		// Network 연결 상태 확인
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		if ((networkInfo != null) && networkInfo.isAvailable()) {
			available = true;
		}
		return available;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Removing the pending start keeps a paused splash from launching Tas later.
        mHandler.removeMessages(MESSAGE_START_ACTIVITY);
        finish();
	}
	
	private void startMainActivity() {
        Intent i = new Intent(Splash.this, Tas.class);
        startActivity(i);
        overridePendingTransition(R.anim.front_start,R.anim.front_end);
        // Finishing stops Back from returning to the splash.
        finish();
	}
	
	@Override
	protected void onDestroy() {
		mHandler.removeMessages(MESSAGE_START_ACTIVITY);
		// A version request still running must not leave its dialog behind the closed splash.
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}
	
	public class MyTask extends AsyncTask<Void, Void, Void> {
    	
    	private ProgressDialog progress;
    	private String strVersion = "";
    	
    	public MyTask(ProgressDialog progress) {
              this.progress = progress;
    	}

    	@Override
    	public void onPreExecute() {
    		
    		// Display spinner
              progress.show();
    	}
    	
    	@Override
    	public Void doInBackground(Void... voids) {
    		
    		// Load the intro data from XML
    		strVersion = mXmlParsing.mParsing(getString(R.string.server) + "version.php", "intro", "", "", "", "", "");
    		
    		SystemClock.sleep(100);

    		return null;
    	}
    	
    	@Override
    	public void onPostExecute(Void voids) {
    		
    		// Find the separator in the strVersion
        	int separatorIndex2 = strVersion.indexOf("*****", 0);
        	String strImage = strVersion.substring(0, separatorIndex2);
        	
        	ImageDownloader.download(strImage, ivImage);
        	ImageDownloader.mImageCache.clear();
        	
            //Stop the spinner
    		progress.dismiss();
    		
    	}
    }
	
}
