/*
 * Starts the local content and face servers, opens and chains the app's activities under
 * Robolectric, and reports what they show. servers() must run before any screen that fetches data.
 * open() builds an activity through its whole start, and follow() opens what one started. await()
 * runs the main looper while real background threads do network work, so most helpers block on it.
 * picture() reduces a bitmap to a size and centre-colour string that show() and the tests compare,
 * and SlowNetwork holds AsyncTask work back.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens under Robolectric as Android would, against the stand-in servers of
 * stubs/, and tells what each screen shows.
 */
public final class Screen {

	/** The face stand-in, while this run serves it. */
	public static ServerSocket face;

	/** Starts the content and face stand-ins; a second start in the same run finds them up. */
	public static void servers() throws Exception {
		try {
			// As on Android, URL.getContent() gives the reply's stream; the JDK would give pictures
			// as an ImageProducer (Album reads its thumbnails so).
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				// The MIME type is ignored, so every reply, not only a picture, comes back as the
				// connection's raw input stream.
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error e) {
			// set once per run
		}
		try {
			// The data path is relative, so the files are found only when tests run from the
			// project folder; the server's threads are daemons and it stays up for the rest of the
			// run.
			stubs.ContentServer.start(stubs.ContentServer.PORT, Paths.get("stubs/data"));
		} catch (BindException e) {
			// already serving
		}
		try {
			// On a later call the bind fails and face keeps the socket from the first call.
			face = stubs.FaceServer.start(stubs.FaceServer.PORT);
		} catch (BindException e) {
			// already serving
		}
	}

	/** The rows the content stand-in serves from a data file, with the given column values. */
	public static List<Map<String, String>> rows(String file, String... columnValues) throws Exception {
		// The arguments are name, value pairs: rows("media.tsv", "no", "3") gives the query
		// {no=3}; an odd count throws on the last name, and a repeated name keeps its last value.
		Map<String, String> query = new HashMap<String, String>();
		for (int i = 0; i < columnValues.length; i += 2) {
			query.put(columnValues[i], columnValues[i + 1]);
		}
		// Using the app's own server string as base makes relative picture and link columns carry
		// the same prefix the app sees.
		return stubs.ContentServer.select(Paths.get("stubs/data", file), query, RuntimeEnvironment.getApplication().getString(R.string.server));
	}

	/** Runs the UI thread until done holds, letting the app's background work finish meanwhile. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds with 20 ms sleeps, about 10 s; each round first runs every task due
		// on the main looper, so results posted from background threads land before done is
		// checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that from started last, opened with the intent it was given. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// Unlike the peek used elsewhere, getNextStartedActivity takes the intent off the
		// activity's record, so the same start is not found again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		// The unchecked cast lets a wrong T pass here; it fails as a ClassCastException where the
		// caller stores the result.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName(), true, from.getClassLoader());
		return open(screen, intent);
	}

	/** The picture view of a Menu pager page, once the pager has made it. */
	public static ImageView page(ViewPager pager, int position) throws InterruptedException {
		Menu.ImageFragmentPagerAdapter adapter = (Menu.ImageFragmentPagerAdapter) pager.getAdapter();
		await(() -> adapter.getRegisteredFragment(position) != null && adapter.getRegisteredFragment(position).getView() != null);
		return (ImageView) adapter.getRegisteredFragment(position).getView().findViewById(R.id.myimage);
	}

	/** Menu as the app opens it: through Tas, which reads version.php first; once its pages are in. */
	public static Menu menu() throws Exception {
		servers();
		Tas tas = open(Tas.class, new Intent());
		await(() -> shadowOf(tas).peekNextStartedActivity() != null);
		return loaded(follow(tas));
	}

	/** Waits until Menu has its items and so its pages. */
	public static Menu loaded(Menu menu) throws InterruptedException {
		ViewPager pager = menu.findViewById(R.id.mypager);
		await(() -> pager.getAdapter() != null);
		return menu;
	}

	/** The alert dialog that came up last of those showing now, or null. */
	public static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first, and only dialogs still showing, so any already dismissed are skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** A slow network: the app's background work waits until answer(), then runs as usual. */
	public static final class SlowNetwork implements Executor {
		private final List<Runnable> held = new ArrayList<Runnable>();
		private boolean answered;

		public SlowNetwork() {
			ShadowPausedAsyncTask.overrideExecutor(this);
		}

		public synchronized void execute(Runnable work) {
			if (answered) {
				AsyncTask.SERIAL_EXECUTOR.execute(work);
			} else {
				held.add(work);
			}
		}

		public synchronized void answer() {
			answered = true;
			held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		}
	}

	/** picture() of the picture that the stand-in serves at url. */
	public static String served(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return picture(new BitmapDrawable(null, BitmapFactory.decodeStream(in)));
		}
	}

	/** "WxH #rrggbb" of the picture a drawable shows, or null. */
	public static String picture(Drawable drawable) {
		// Null and drawables not backed by a bitmap give null, which show() reads as no picture.
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The centre pixel's alpha is masked off and the rest padded to six hex digits: a 100x50
		// bitmap whose pixel (50, 25) is 0xff00ff00 gives "100x50 #00ff00".
		return bitmap.getWidth() + "x" + bitmap.getHeight()
				+ String.format(" #%06x", bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff);
	}

	/** The screen's class, then each text, picture and page that it shows, a line each. */
	public static String show(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		show(activity.getWindow().getDecorView(), out, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("  dialog: ").append(dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : dialog).append('\n');
		}
		return out.toString();
	}

	private static void show(View view, StringBuilder out, String indent) {
		// A GONE or INVISIBLE view is left out along with everything inside it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getClass().getSimpleName();
		String background = picture(view.getBackground());
		// WebView is tested first because it is also a ViewGroup; it prints the last URL it
		// loaded, and its children are not walked.
		if (view instanceof WebView) {
			out.append(indent).append(name).append(": ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Only non-empty text reaches here; an empty TextView falls through the later tests
			// and prints nothing.
			out.append(indent).append(name).append(": ").append(((TextView) view).getText())
					.append(background == null ? "" : "  [" + background + "]").append('\n');
		} else if (view instanceof ImageView && picture(((ImageView) view).getDrawable()) != null) {
			out.append(indent).append(name).append(": picture ").append(picture(((ImageView) view).getDrawable())).append('\n');
		} else if (view instanceof ViewGroup) {
			if (background != null) {
				out.append(indent).append(name).append(" [").append(background).append("]\n");
			}
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the parent's indent, so the listing is flat in tree order rather
				// than nested.
				show(((ViewGroup) view).getChildAt(i), out, indent);
			}
		}
	}
}
