/*
 * Drives the album screens with Robolectric. It goes from an album item's detail to its grid of
 * thumbnails, then into the full-screen viewer, and checks the "number/total" counter after each
 * swipe. The helpers build touch streams by hand and wait through Screen for pictures that load in
 * the background; shows() also runs the flipper's slide before reading the counter. Expected
 * values come from Screen.rows over media.tsv and album.tsv, so those files decide which album
 * each test uses.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** AlbumDetail, Album and AlbumView against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@Before
	public void start() throws Exception {
		// Runs before each test, ahead of any screen that loads pages or pictures.
		Screen.servers();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The album screens are opened under the tab 3 title.
		app.setbig_title(app.getString(R.string.tab3));
	}

	/** A horizontal fling across the screen, as a finger makes it. */
	private static void swipe(AlbumView screen, float fromX, float toX) throws Exception {
		// DOWN, one MOVE at the midpoint, then UP, spread over 100 ms; from x 300 to x 40, a
		// right-to-left swipe, shows the next picture.
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * Two fingers spreading apart over the picture, as a pinch to zoom. The two-finger events go to
	 * the picture itself: through the window, Robolectric hands them on as a new one-finger gesture.
	 */
	private static void pinch(AlbumView screen) {
		long t = SystemClock.uptimeMillis();
		// Pointer index 1 shifted into the action, so POINTER_DOWN and POINTER_UP refer to the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		View picture = ((ViewFlipper) screen.findViewById(R.id.flipper)).getCurrentView();
		// The first finger goes down through the screen, so the whole gesture starts as it would
		// in use.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 140, 200, 0));
		// The fingers start at x 140 and 180, 40 pixels apart, and spread to 60 and 260, 200
		// apart, which MoveView turns into a 5x zoom.
		picture.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | second, 140, 180));
		picture.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 60, 260));
		picture.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | second, 60, 260));
		// The last finger lifts through the screen 400 ms after the start, closing the gesture.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 60, 200, 0));
	}

	private static MotionEvent twoFingers(long t, int action, float left, float right) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = left;
		at[1].x = right;
		at[0].y = at[1].y = 200;
		// Two pointers, then metaState, buttonState, x and y precision 1, deviceId, edgeFlags,
		// source and flags; both fingers sit at y 200.
		return MotionEvent.obtain(t, t + 200, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The counter, once the shown picture is the album's picture of that number and has slid in. */
	private static String shows(AlbumView screen, List<Map<String, String>> pictures, int number) throws Exception {
		ViewFlipper flipper = screen.findViewById(R.id.flipper);
		// Pictures are numbered from 1, so number 1 is list index 0.
		String expected = Screen.served(pictures.get(number - 1).get("image"));
		// The wait ends when the flipper holds exactly one view and its drawable is the expected
		// picture.
		Screen.await(() -> flipper.getChildCount() == 1 && expected.equals(Screen.picture(((ImageView) flipper.getCurrentView()).getDrawable())));
		Animation slide = flipper.getInAnimation();
		// Null when the flipper has no slide set, and then there is nothing to run.
		if (slide != null) {
			// Robolectric's ViewFlipper changes views without their slide: it is run here.
			slide.start();
			slide.getTransformation(0, new Transformation());
			// Runs the slide from time 0 to its duration, so the counter is read after the slide
			// has completed.
			slide.getTransformation(slide.getDuration(), new Transformation());
		}
		return ((TextView) screen.findViewById(R.id.numText)).getText().toString();
	}

	@Test
	public void anAlbumShowsItsThumbnailsAndTheViewerSwipesThroughThemWrapping() throws Exception {
		// The first media row of type "a" is the album that is used.
		Map<String, String> row = Screen.rows("media.tsv", "type", "a").get(0);
		AlbumDetail detail = Screen.open(AlbumDetail.class, DetailTest.extras(row));
		DetailTest.showsItem(detail, row);
		detail.findViewById(R.id.myalbum).performClick();
		// The album screen must be started with this item's number as strNo.
		Album album = Screen.follow(detail);
		assertEquals(row.get("no"), album.getIntent().getStringExtra("strNo"));

		List<Map<String, String>> pictures = Screen.rows("album.tsv", "no", row.get("no"));
		GridView grid = album.findViewById(R.id.mygrid);
		assertEquals(pictures.size(), grid.getAdapter().getCount());
		// Position 1 is the album's second picture.
		View cell = grid.getAdapter().getView(1, null, grid);
		ImageView thumb = cell.findViewById(R.id.gridImage);
		// Only the first word of what Screen.served gives for the thumbnail is compared, as the
		// start of the shown picture's description.
		String size = Screen.served(pictures.get(1).get("thumb")).split(" ")[0];
		Screen.await(() -> Screen.picture(thumb.getDrawable()).startsWith(size + " "));

		// Tapping the second cell opens the viewer at picture 2, which is why the first counter is
		// "2/n".
		cell.performClick();
		AlbumView view = Screen.follow(album);
		int n = pictures.size();
		assertEquals("2/" + n, shows(view, pictures, 2));
		swipe(view, 300, 40);
		assertEquals("3/" + n, shows(view, pictures, 3));
		swipe(view, 300, 40);
		// From picture 3 the next is picture 1, so this album must hold exactly three pictures for
		// the wrap to be checked.
		assertEquals("1/" + n, shows(view, pictures, 1));
		// A left-to-right swipe from picture 1 goes back to the last one.
		swipe(view, 40, 300);
		assertEquals(n + "/" + n, shows(view, pictures, n));
	}

	@Test
	public void aZoomedPictureDoesNotTurnThePage() throws Exception {
		String no = Screen.rows("album.tsv").get(0).get("no");
		List<Map<String, String>> pictures = Screen.rows("album.tsv", "no", no);
		// idx 0 opens the viewer at the first picture, and no selects the album.
		AlbumView view = Screen.open(AlbumView.class, new Intent().putExtra("idx", 0).putExtra("no", Integer.parseInt(no)));
		assertEquals("1/" + pictures.size(), shows(view, pictures, 1));
		pinch(view);
		// The swipe comes after the pinch has left the picture zoomed.
		swipe(view, 300, 40);
		// Gives any page turn time to start before the counter is checked again.
		Thread.sleep(300);
		assertEquals("1/" + pictures.size(), shows(view, pictures, 1));
	}

	@Test
	public void anAlbumWithoutPicturesSaysSo() throws Exception {
		// Looks for the first album row with no pictures in album.tsv.
		for (Map<String, String> row : Screen.rows("media.tsv", "type", "a")) {
			if (Screen.rows("album.tsv", "no", row.get("no")).isEmpty()) {
				Album album = Screen.open(Album.class, new Intent().putExtra("strNo", row.get("no")));
				assertEquals(0, ((GridView) album.findViewById(R.id.mygrid)).getAdapter().getCount());
				// The grid screen tells the user with a toast.
				assertEquals("등록된 사진이 없습니다.", ShadowToast.getTextOfLatestToast());
				// Cleared so the next assertion can only pass on the viewer's own toast.
				ShadowToast.reset();
				AlbumView view = Screen.open(AlbumView.class, new Intent().putExtra("no", Integer.parseInt(row.get("no"))));
				// The viewer finishes at once when it has nothing to show.
				assertTrue(view.isFinishing());
				assertEquals("등록된 사진이 없습니다.", ShadowToast.getTextOfLatestToast());
				return;
			}
		}
		// Reached only if every album in the data has pictures.
		throw new AssertionError("the data has no empty album");
	}
}
