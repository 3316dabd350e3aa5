/*
 * Viewer for one remote image. onCreate sets shared decode options and slide animations, shows a
 * loading dialog, and setImage starts a background download of the intent's strLink. The download
 * task fetches and decodes the image off the main thread, then hides the dialog and puts the
 * result into a ViewFlipper; a null result is shown too, along with a toast. Memory errors while
 * decoding are retried with a larger sample size that stays in the shared options. Each touch
 * passes through a gesture detector and MoveView before normal dispatch.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.Toast;

import com.obrevo.tas.view.LoadingDialog;
import com.obrevo.tas.view.MoveView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Viewing extends Activity implements View.OnClickListener{

	MyApplication myApp;								//myApp
	final Activity activity = this;						//activity
	private TextView txtBigTitle;						//타이틀
	private Button btnBack;								//버튼
	
    private MoveView moveView;							//이미지
    private URL url;
    /**
     * Count of memory errors in the current download; it sets the next sample size and is reset to
     * zero once a result is posted.
     */
    private int errorCount;
	/**
	 * True until the first bitmap is posted; any later result replaces the shown view instead of
	 * sitting beside it.
	 */
	private boolean isFirstImage = true;
	
    /**
     * isFlipping is set by MoveView's flipping callback, and isAnimate is cleared by aniListener
     * when a slide animation ends.
     */
    private boolean isFlipping, isAnimate;			//Animation
    private Animation leftIn, leftOut;				//Animation
    private Animation rightIn, rightOut;			//Animation
    private GestureDetector gestureDetector;		//터치이벤트
    private ViewFlipper flipper;					//좌우 flipper
    
	private BitmapFactory.Options options = new BitmapFactory.Options();
	
	@Override
	public void onBackPressed(){
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);					//타이틀바 없애기
		setContentView(R.layout.viewing);								//layout
		
		myApp=(MyApplication)this.getApplication(); 					//myapp 호출
		
		findId();														//등록
		
		String strLink=getIntent().getStringExtra("strLink");
		
		// RGB_565 keeps two bytes per pixel and the colours. These options are shared by every decode
		// on this screen, including the sample size raised after memory errors.
		options.inPurgeable = true;
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    
	    gestureDetector = new GestureDetector(this, new FlipperListener());
	    
	    leftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
	    leftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
	    rightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
	    rightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
	    
	    leftIn.setAnimationListener(aniListener);
	    leftOut.setAnimationListener(aniListener);
	    rightIn.setAnimationListener(aniListener);
	    rightOut.setAnimationListener(aniListener);	
		
		showLoadingDialog();
		setImage(strLink);
	}
	
	//등록
	public void findId(){
		txtBigTitle=(TextView)findViewById(R.id.mybigtitle);			//메인 타이틀
		flipper=(ViewFlipper)findViewById(R.id.flipper); 				//좌우 flipper
		btnBack=(Button)findViewById(R.id.myback); 						//닫기
		
		btnBack.setOnClickListener(this);								//클릭리스너
		txtBigTitle.setText(myApp.getbig_title());						//메인 타이틀
	}
	
	//클릭리스너
	public void onClick(View v){
		
		switch(v.getId()){
		case R.id.myback:
			finish();
			break;
		}
	}
	
	private void setImage(String mLink){
    	try {
    		// The view is created before the URL is parsed, so dispatchTouchEvent has a moveView
    		// even when the link is malformed.
    		moveView = new MoveView(this);
    		moveView.setOnFlippingListener(new MoveView.OnFlippingListener(){
    			public void onFlipping(boolean isFlip) {
					isFlipping = isFlip;
				}
    		});
    		
			// A malformed link is logged and the loading dialog hidden. No download starts.
			url = new URL(mLink);
			
			// The URL travels on the view's tag, so the task needs only the view to know what to
			// fetch.
			moveView.setTag(url);
			AsyncDownloadTask task = new AsyncDownloadTask();
			task.execute(moveView);
        } catch (MalformedURLException e) {
			e.printStackTrace(); 
			hideLoadingDialog();
		}   
    }
    
	public class AsyncDownloadTask extends AsyncTask<ImageView, Void, Bitmap> {
		private ImageView imageView;
		
		protected Bitmap doInBackground(ImageView... image) {
			imageView = image[0];
			return getRemoteImage((URL) imageView.getTag());
		}
		
		/**
		 * Runs on the main thread after doInBackground. The first image is simply added; a later
		 * one is added, shown with showNext, and the old view at index 0 is removed, which leaves
		 * one child.
		 */
		protected void onPostExecute(Bitmap result) {
			hideLoadingDialog();
			errorCount = 0;
			if (result == null) {
				Toast.makeText(Viewing.this, "사진을 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			imageView.setImageBitmap(result);
			flipper.addView(imageView);
			if(!isFirstImage){
				flipper.showNext();
				flipper.removeViewAt(0);
			}
			isFirstImage=false;
			super.onPostExecute(result);
		}
	}
    
	public Bitmap getRemoteImage(final URL aURL) {
		Bitmap bitmap = null;
		InputStream is = null;
		
		try {
			final HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			// Each memory error raises the sample size by one and downloads again: the first error
			// gives inSampleSize 2, about a quarter of the pixels, and the second gives 3. The
			// sample size stays in options after errorCount resets.
			this.errorCount++;
			options.inSampleSize = this.errorCount+1;
			recycleBitmap(bitmap);
			return getRemoteImage(aURL);
		} catch (IOException e) {
			e.printStackTrace();
			// A network error yields null, which onPostExecute tells of and still sets on the view.
			return null;
		} finally {
            // The stream is closed on every path; on a retry this happens only after the nested
            // call returns.
            if (is != null) {
                    try {
                            is.close();
                            
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
            }
		}
		
		return bitmap;
	}
	
    /**
     * Frees a bitmap's pixel memory; null is ignored.
     */
    public void recycleBitmap(Bitmap bm) { 
        if(bm != null) { 
             bm.recycle(); 
        } 
    } 
    
    private Animation.AnimationListener aniListener = new Animation.AnimationListener() { 
        public void onAnimationStart(Animation animation) {}
        public void onAnimationRepeat(Animation animation) {}
        public void onAnimationEnd(Animation animation) {
            isAnimate = false;
        }
    };
    
	private void showLoadingDialog() {
		LoadingDialog.showLoading(this);
	}

	private void hideLoadingDialog() {
		LoadingDialog.hideLoading();
	}
	    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// Every touch goes to the gesture detector first and then to normal dispatch, so child
    	// views still receive it.
    	gestureDetector.onTouchEvent(event);
    	
    	moveView.setMoveViewOnTouchListener();
        return super.dispatchTouchEvent(event);
    }

    private class FlipperListener extends GestureDetector.SimpleOnGestureListener{
    	/**
    	 * Returning false leaves flings unhandled, so a fling does not flip the viewer.
    	 */
    	@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
    }
	
}
