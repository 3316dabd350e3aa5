/*
 * Robolectric tests that open each item screen with the extras Listview passes and check what it
 * shows and where it leads. Video tests read the VideoView shadow's URI and fire its prepared,
 * completion and error listeners by hand, checking the OnAir flag in the package's shared
 * preferences after each. A local HTTP server serves a real PNG to check Viewing's decoded
 * colours; Info and the push message screen are checked for the screens they start.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.obrevo.tas.push.ShowMsg;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/** The item screens (Video, VideoPlay, Photo, Viewing, Notice), Info and a push message. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private MyApplication app;
	private SharedPreferences pref;

	@Before
	public void start() throws Exception {
		Screen.servers();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Tab 2 is the default title for these screens; the Info test changes it.
		app.setbig_title(app.getString(R.string.tab2));
		// The package's private preferences file; the assertions read OnAir from it, so the
		// screens must write it there.
		pref = app.getSharedPreferences(app.getPackageName(), 0);
	}

	/** The extras that Listview gives an item's screen. */
	static Intent extras(Map<String, String> row) {
		// Each extra comes from the column of the same name, so the rows' title, date, image and
		// link are checked as given.
		return new Intent().putExtra("strNo", row.get("no")).putExtra("strTitle", row.get("title"))
				.putExtra("strDate", row.get("date")).putExtra("strImage", row.get("image")).putExtra("strLink", row.get("link"));
	}

	/** Checks the title, date and content page that an item's screen shows. */
	static void showsItem(Activity screen, Map<String, String> row) {
		assertEquals(row.get("title"), ((TextView) screen.findViewById(R.id.mytitle)).getText().toString());
		assertEquals(row.get("date"), ((TextView) screen.findViewById(R.id.mydate)).getText().toString());
		// The content page URL is the server string plus "content.php?no=" and the item's number.
		assertEquals(screen.getString(R.string.server) + "content.php?no=" + row.get("no"),
				shadowOf((WebView) screen.findViewById(R.id.mywebview)).getLastLoadedUrl());
	}

	private VideoView video(Activity screen) {
		return screen.findViewById(R.id.videoview);
	}

	@Test
	public void videoShowsTheItemAndPlaysIt() throws Exception {
		Map<String, String> row = Screen.rows("media.tsv", "type", "v").get(0);
		Video screen = Screen.open(Video.class, extras(row));
		showsItem(screen, row);
		ImageView image = screen.findViewById(R.id.myimage);
		// Waits for the background picture download before pressing play.
		Screen.await(() -> image.getDrawable() != null);
		screen.findViewById(R.id.myplay).performClick();
		VideoPlay play = Screen.follow(screen);
		assertEquals(row.get("link"), shadowOf(video(play)).getVideoURIString());
		assertEquals("v", play.getIntent().getStringExtra("strType"));
		// Playing an ordinary video sets OnAir to true.
		assertTrue(pref.getBoolean("OnAir", false));
	}

	@Test
	public void aLiveItemWaitsOnItsSecondLinkUntilPreparedThenPlaysItsLink() throws Exception {
		Map<String, String> row = Screen.rows("media.tsv", "type", "l").get(0);
		// OnAir starts false, and both of the row's links are stored where the live screen can
		// read them back.
		pref.edit().putBoolean("OnAir", false).putString("strLink", row.get("link")).putString("strLink2", row.get("link2")).commit();
		// The waiting screen is opened on the second link.
		VideoPlay waiting = Screen.open(VideoPlay.class, new Intent().putExtra("strType", "l").putExtra("strLink", row.get("link2")));
		assertEquals(row.get("link2"), shadowOf(video(waiting)).getVideoURIString());
		// Fires the prepared callback directly, as the player would once the stream is ready.
		shadowOf(video(waiting)).getOnPreparedListener().onPrepared(null);
		assertTrue(pref.getBoolean("OnAir", false));
		assertTrue(waiting.isFinishing());
		// The waiting screen must have started a new VideoPlay, and that one plays the first link.
		VideoPlay live = Screen.follow(waiting);
		assertEquals(row.get("link"), shadowOf(video(live)).getVideoURIString());
		// The end of the live stream clears OnAir and closes the screen.
		shadowOf(video(live)).getOnCompletionListener().onCompletion(null);
		assertFalse(pref.getBoolean("OnAir", true));
		assertTrue(live.isFinishing());

		pref.edit().putBoolean("OnAir", true).commit();
		VideoPlay left = Screen.open(VideoPlay.class, new Intent().putExtra("strType", "l"));
		// Leaving a live item with Back also clears OnAir.
		left.onBackPressed();
		assertFalse(pref.getBoolean("OnAir", true));
	}

	@Test
	public void aFailingVideoTellsLiveFromConversion() throws Exception {
		// Each case pairs a strType with the message its error dialog must show.
		String[][] cases = { { "l", "생방송중이 아닙니다." }, { "v", "코덱변환 중입니다." } };
		for (String[] c : cases) {
			VideoPlay play = Screen.open(VideoPlay.class, new Intent().putExtra("strType", c[0]).putExtra("strLink", "http://localhost/none.mp4"));
			// Error 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; the listener is called directly, so the
			// URL is never fetched.
			shadowOf(video(play)).getOnErrorListener().onError(null, 1, 0);
			AlertDialog dialog = Screen.dialog();
			assertEquals(c[1], shadowOf(dialog).getMessage());
			// The dialog's positive button closes the screen.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Screen.await(() -> play.isFinishing());
		}
	}

	@Test
	public void aPhotoOpensItsPictureInTheViewer() throws Exception {
		Map<String, String> row = Screen.rows("media.tsv", "type", "p").get(0);
		Photo photo = Screen.open(Photo.class, extras(row));
		showsItem(photo, row);
		assertEquals(View.GONE, photo.findViewById(R.id.myplay).getVisibility());
		ImageView image = photo.findViewById(R.id.myimage);
		Screen.await(() -> image.getDrawable() != null);
		image.performClick();
		Viewing viewing = Screen.follow(photo);
		ViewFlipper flipper = viewing.findViewById(R.id.flipper);
		Screen.await(() -> flipper.getChildCount() > 0);
		// The first picture in the viewer must be the one served for the photo's link, not its
		// thumbnail.
		assertEquals(Screen.served(row.get("link")), Screen.picture(((ImageView) flipper.getChildAt(0)).getDrawable()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGreyPhotoShowsInGrey() throws Exception {
		// A 40 by 30 single-channel grey image with every pixel set to 0x80.
		BufferedImage grey = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY);
		Arrays.fill(((DataBufferByte) grey.getRaster().getDataBuffer()).getData(), (byte) 0x80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(grey, "png", png);
		// Port 0 lets the system pick a free port, read back from getAddress() below.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Every path gets the same PNG.
		http.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		http.start();
		try {
			Viewing viewing = Screen.open(Viewing.class, new Intent().putExtra("strLink", "http://localhost:" + http.getAddress().getPort() + "/grey.png"));
			ViewFlipper flipper = viewing.findViewById(R.id.flipper);
			Screen.await(() -> flipper.getChildCount() > 0);
			// The centre pixel, (20, 15), of the decoded bitmap.
			int pixel = ((BitmapDrawable) ((ImageView) flipper.getChildAt(0)).getDrawable()).getBitmap().getPixel(20, 15);
			assertEquals(0xff, Color.alpha(pixel));
			// Each colour channel must be within 8 of 0x80 and the pixel fully opaque, so the grey
			// PNG must decode as neutral grey.
			assertTrue(Math.abs(Color.red(pixel) - 0x80) < 8 && Math.abs(Color.green(pixel) - 0x80) < 8 && Math.abs(Color.blue(pixel) - 0x80) < 8);
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			http.stop(0);
		}
	}

	@Test
	public void noticeAndInfoShowTheirPages() throws Exception {
		Map<String, String> row = Screen.rows("media.tsv", "type", "n").get(0);
		Notice notice = Screen.open(Notice.class, extras(row));
		showsItem(notice, row);
		assertEquals(View.GONE, notice.findViewById(R.id.myimage).getVisibility());
		assertEquals(View.GONE, notice.findViewById(R.id.myplay).getVisibility());

		// Set before Info opens, since its onCreate picks the header text and the tab image from
		// this title.
		app.setbig_title(app.getString(R.string.tab4));
		Info info = Screen.open(Info.class, new Intent());
		assertEquals(info.getString(R.string.server) + "info.php", shadowOf((WebView) info.findViewById(R.id.mywebview)).getLastLoadedUrl());
		assertEquals(app.getString(R.string.tab4), ((TextView) info.findViewById(R.id.mybigtitle)).getText().toString());
		// The tab strip's background must come from the tab4 drawable.
		assertEquals(R.drawable.tab4, shadowOf(info.findViewById(R.id.mytab).getBackground()).getCreatedFromResId());
		info.findViewById(R.id.btn1).performClick();
		assertEquals(Menu.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// The tab button stores the tab 1 title before starting Menu.
		assertEquals(app.getString(R.string.tab1), app.getbig_title());
	}

	@Test
	public void aPushShowsItsMessageThenClosesOrOpensTheApp() throws Exception {
		// The push extras are read as the dialog's title and message.
		Intent push = new Intent().putExtra("title", "알림").putExtra("msg", "오늘 저녁 7시 생방송");
		ShowMsg shown = Screen.open(ShowMsg.class, push);
		AlertDialog dialog = Screen.dialog();
		assertEquals("알림", shadowOf(dialog).getTitle());
		assertEquals("오늘 저녁 7시 생방송", shadowOf(dialog).getMessage());
		// The negative button closes the message and opens the app from Tas.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screen.await(() -> shown.isFinishing());
		assertEquals(Tas.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

		ShowMsg closed = Screen.open(ShowMsg.class, push);
		Screen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screen.await(() -> closed.isFinishing());
		// The positive button only closes the message and starts nothing.
		assertNull(shadowOf(closed).getNextStartedActivity());
	}
}
