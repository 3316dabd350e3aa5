/*
 * Three tests of the app's start. With no network, Splash's dialog button must finish it. A
 * version request held by SlowNetwork must leave no dialog showing once Splash is destroyed. Tas
 * must copy version.tsv's first row into MyApplication and then open Menu.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void withoutNetworkTheDialogClosesTheSplash() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크 상태를 확인하세요", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's effect may be posted, so await idles the looper until finish() has been
		// called.
		Screen.await(() -> splash.isFinishing());
	}

	@Test
	public void aSlowVersionRequestLeavesNoDialogBehindTheSplash() throws Exception {
		Screen.servers();
		// Made before setup, so every AsyncTask Splash starts is held and the version request gets
		// no answer.
		Screen.SlowNetwork network = new Screen.SlowNetwork();
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Advancing the paused looper's clock by 2 s fires Splash's delayed start of Tas despite
		// the held request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Tas.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		splash.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		network.answer();
		Thread.sleep(300);
		// The released work runs and its result reaches the already destroyed Splash; an exception
		// there fails the test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tasStoresTheVersionSettingsAndOpensMenu() throws Exception {
		Screen.servers();
		Tas tas = Screen.open(Tas.class, new Intent());
		Screen.await(() -> shadowOf(tas).peekNextStartedActivity() != null);
		Map<String, String> version = Screen.rows("version.tsv").get(0);
		MyApplication app = (MyApplication) tas.getApplication();
		assertEquals(version.get("android"), app.getandroid());
		assertEquals(version.get("android_app"), app.getandroid_app());
		assertEquals(version.get("flow"), app.getflow());
		assertEquals(version.get("function"), app.getfunction());
		assertEquals(version.get("data"), app.getdata());
		// This call consumes the intent that the await above only peeked at.
		assertEquals(Menu.class.getName(), shadowOf(tas).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tas.isFinishing());
	}
}
