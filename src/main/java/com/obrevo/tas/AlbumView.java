/*
 * Full-screen viewer that pages through one album's pictures with horizontal swipes. onCreate
 * fetches the album list again for the "no" extra and starts at the "idx" extra. setImage builds a
 * fresh MoveView tagged with the picture's URL, and AsyncDownloadTask downloads it through
 * getRemoteImage, adds it to the ViewFlipper and drops the previous view. Swipes reach
 * FlipperListener through dispatchTouchEvent, and showNext moves the index with wrap-around only
 * while MoveView has reported through its flipping listener that it may flip. The counter text is
 * refreshed when a slide animation ends.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obrevo.tas.data.ImageItem;
import com.obrevo.tas.helper.XmlParserManager;
import com.obrevo.tas.view.LoadingDialog;
import com.obrevo.tas.view.MoveView;
import com.obrevo.tas.view.MoveView.OnFlippingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AlbumView extends Activity implements OnClickListener {

	Bitmap bm;

	final Activity activity = this;
	private XmlParserManager parser;

	/**
	 * Swipe limits in pixels and pixels per second: a fling must cover more than 200 horizontally,
	 * drift no more than 200 vertically and move faster than 330.
	 */
	private final int SWIPE_MIN_DISTANCE = 200;
	private final int SWIPE_THRESHOLD_VELOCITY = 330;
	private final int SWIPE_MAX_OFF_PATH = 200;

	private GestureDetector gestureDetector;

	// 현재 이미지 번호를 보여주는 textview 그리고 뒤로가기버튼
	private TextView txtNum;
	private Button btnBack;

	private ArrayList<ImageItem> array;

	/**
	 * listNum is the album number, imageIdx the zero-based picture shown, maxCount the last valid
	 * index, so a five-picture album has maxCount 4.
	 */
	private int listNum;
	private int maxCount;
	private int imageIdx;

	/**
	 * isAnimate is true from showNext until a slide animation ends; isFlipping holds the state
	 * MoveView last reported.
	 */
	private boolean isAnimate;
	private boolean isFlipping;

	private ViewFlipper flipper;
	private MoveView moveView;
	private URL url;

	private Animation rightIn;
	private Animation rightOut;
	private Animation leftIn;
	private Animation leftOut;

	MyApplication myApp;

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.albumview);

		myApp = (MyApplication) getApplication();

		findId();

		// RGB_565 stores two bytes per pixel instead of four, halving a decoded picture's memory;
		// these options are shared by every download in getRemoteImage.
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		gestureDetector = new GestureDetector(this, new FlipperListener());

		imageIdx = getIntent().getIntExtra("idx", 0);
		listNum = getIntent().getIntExtra("no", 0);

		parser = new XmlParserManager();

		array = parser.getImageItemArray(getString(R.string.server)
				+ "album.php?no=", listNum);

		maxCount = array.size() - 1;

		// With no picture (an empty album or a failed read) there is nothing to show.
		if (maxCount < 0) {
			Toast.makeText(this, "등록된 사진이 없습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		flipper = (ViewFlipper) findViewById(R.id.flipper);

		leftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		leftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		rightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		rightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		leftIn.setAnimationListener(aniListener);
		leftOut.setAnimationListener(aniListener);
		rightIn.setAnimationListener(aniListener);
		rightOut.setAnimationListener(aniListener);

		showLoadingDialog();

		setNumText();
		setImage();
	}

	public void findId() {

		txtNum = (TextView) findViewById(R.id.numText);
		btnBack = (Button) findViewById(R.id.myback);

		// 전역 버튼 리스너 등록
		btnBack.setOnClickListener(this);
	}

	private void showNext(boolean isLeft) {

		isAnimate = true;

		// With a single picture (maxCount 0) the index stays put and no animation is set, so the
		// same picture is simply loaded again.
		if (maxCount != 0) {

			showLoadingDialog();

			if (isLeft) {
				// Forward wraps past the end and backward wraps past the start: with maxCount 4,
				// index 4 goes to 0 and index 0 goes back to 4.
				if (imageIdx < maxCount) {
					imageIdx++;
				} else {
					imageIdx = 0;
				}

				flipper.setInAnimation(leftIn);
				flipper.setOutAnimation(leftOut);

			} else {
				if (imageIdx == 0) {
					imageIdx = maxCount;
				} else {
					imageIdx--;
				}

				flipper.setInAnimation(rightIn);
				flipper.setOutAnimation(rightOut);
			}
		}

		setImage();
	}

	private void setNumText() {

		// Shown one-based: index 2 in a five-picture album reads 3/5.
		txtNum.setText((imageIdx + 1) + "/" + (maxCount + 1));
	}

	private boolean isFirstImage = true;

	private void setImage() {

		try {

			// Each picture gets a new MoveView, and its flipping listener keeps isFlipping in step
			// so FlipperListener knows when a swipe may change pictures.
			moveView = new MoveView(this);
			moveView.setOnFlippingListener(new OnFlippingListener() {

				@Override
				public void onFlipping(boolean flipping) {

					isFlipping = flipping;
				}
			});

			url = new URL(array.get(imageIdx).getImage());
			// The URL rides on the view's tag so the background task can read it from the view
			// alone.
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

		@Override
		protected Bitmap doInBackground(ImageView... image) {

			imageView = image[0];

			return (getRemoteImage((URL) imageView.getTag()));
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			hideLoadingDialog();
			// A finished download resets the out-of-memory retry count.
			errorCount = 0;
			if (result == null) {
				Toast.makeText(AlbumView.this, "사진을 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			imageView.setImageBitmap(result);

			flipper.addView(imageView);

			// The first picture only needs adding; later ones are shown with the current slide
			// animation and the old child at index 0 is removed, so the flipper holds one picture
			// at rest.
			if (!isFirstImage) {

				flipper.showNext();
				flipper.removeViewAt(0);
			}

			isFirstImage = false;

			super.onPostExecute(result);
		}
	}

	private BitmapFactory.Options options = new BitmapFactory.Options();
	private int errorCount;

	public Bitmap getRemoteImage(URL url) {

		InputStream is = null;
		HttpURLConnection conn;
		Bitmap bitmap = null;

		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is, null, options);

		} catch (OutOfMemoryError e) {

			// 메모리 부족 시 샘플 크기를 늘려 다시 받는다
			errorCount++;
			options.inSampleSize = errorCount + 1;
			recycleBitmap(bitmap);
			bitmap = getRemoteImage(url);

		} catch (IOException e) {
			e.printStackTrace();

			// A connection or read failure returns null, and onPostExecute then shows a notice and
			// an empty view.
			return null;

		} finally {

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

	public void recycleBitmap(Bitmap bm) {

		if (bm != null) {
			bm.recycle();
		}
	}

	private Animation.AnimationListener aniListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The counter changes only once the slide has ended, not when the index moves.
			setNumText();
			isAnimate = false;
		}
	};

	private class FlipperListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {

			// Mostly vertical motion is not a page swipe; a right-to-left fling goes to the next
			// picture and a left-to-right one to the previous.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(vx) > SWIPE_THRESHOLD_VELOCITY && isFlipping) {
				showNext(true);

			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(vx) > SWIPE_THRESHOLD_VELOCITY && isFlipping) {
				showNext(false);
			}

			// The fling counts as consumed unless a slide animation is still running.
			return isAnimate ? false : true;
		}
	}

	private void showLoadingDialog() {

		LoadingDialog.showLoading(this);
	}

	private void hideLoadingDialog() {

		LoadingDialog.hideLoading();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Every touch is fed to the gesture detector before normal dispatch, so swipes register
		// even when a child view handles the touch.
		gestureDetector.onTouchEvent(ev);

		moveView.setMoveViewOnTouchListener();

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.myback:
			finish();
			break;
		}
	}
}
