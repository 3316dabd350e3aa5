/*
 * Checks Menu's main screen: the pager and its five page buttons, what a page tap starts,
 * recreation, a slow list, the banner per function, the update prompt, the back key and the tab
 * buttons. A fresh Menu comes from Screen.menu before each test. Its Application is cast to
 * MyApplication, whose setters fix the function, data and version that the menu acts on. Starts
 * are read back with getNextStartedActivity, and dialogs are read through Screen.dialog.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private Menu menu;
	private MyApplication app;

	@Before
	public void openMenu() throws Exception {
		// app is the same object whose function, data and version the menu acts on, so setting
		// them changes what the next tap does.
		menu = Screen.menu();
		app = (MyApplication) menu.getApplication();
	}

	@Test
	public void pageButtonsFollowThePagesAndATapPlaysTheShownItem() throws Exception {
		int[] buttons = { R.id.mymain1, R.id.mymain2, R.id.mymain3, R.id.mymain4, R.id.mymain5 };
		int[] normal = { R.drawable.button1, R.drawable.button2, R.drawable.button3, R.drawable.button4, R.drawable.button5 };
		int[] lit = { R.drawable.button1_1, R.drawable.button2_1, R.drawable.button3_1, R.drawable.button4_1, R.drawable.button5_1 };
		ViewPager pager = menu.findViewById(R.id.mypager);
		// Pages are visited from last to first so that a button left lit by an earlier page would
		// be caught. Only the shown page's button may use its _1 drawable.
		for (int page = 4; page >= 0; page--) {
			pager.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
			for (int b = 0; b < 5; b++) {
				assertEquals(b == page ? lit[b] : normal[b], shadowOf(menu.findViewById(buttons[b]).getBackground()).getCreatedFromResId());
			}
		}

		// Page 2 shows main.tsv row 2. Its tap starts VideoPlay with link2 and type l, and it
		// stores link, link2 and OnAir false in shared preferences, as a live list item does.
		pager.setCurrentItem(2);
		Screen.page(pager, 2).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		Map<String, String> item = Screen.rows("main.tsv").get(2);
		assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(item.get("link2"), play.getStringExtra("strLink"));
		assertEquals("l", play.getStringExtra("strType"));
		assertEquals(item.get("no"), play.getStringExtra("strNo"));
		assertEquals(item.get("title"), play.getStringExtra("strTitle"));
		SharedPreferences pref = menu.getSharedPreferences(menu.getPackageName(), 0);
		assertEquals(item.get("link"), pref.getString("strLink", null));
		assertEquals(item.get("link2"), pref.getString("strLink2", null));
		assertFalse(pref.getBoolean("OnAir", true));
	}

	@Test
	public void aRotatedMenuShowsAndPlaysItsPagesAgain() throws Exception {
		// The controller lets the same Menu be recreated as on rotation. Screen.loaded waits both
		// before and after, so the recreated menu has its pages again.
		ActivityController<Menu> controller = Robolectric.buildActivity(Menu.class).setup();
		Screen.loaded(controller.get());
		controller.recreate();
		Menu turned = Screen.loaded(controller.get());
		Map<String, String> item = Screen.rows("main.tsv").get(1);
		ViewPager pager = turned.findViewById(R.id.mypager);
		pager.setCurrentItem(1);
		ImageView page = Screen.page(pager, 1);
		Screen.await(() -> page.getDrawable() != null);
		// The page must show the very picture served for main_image, compared through
		// Screen.picture, not just any drawable.
		assertEquals(Screen.served(item.get("main_image")), Screen.picture(page.getDrawable()));
		page.performClick();
		assertEquals(item.get("link2"), shadowOf(turned).getNextStartedActivity().getStringExtra("strLink"));
	}

	@Test
	public void aSlowListDoesNotHoldTheMenu() throws Exception {
		// With the answer held, the menu is already up with the loading dialog and no pager
		// adapter. Once answered, loading ends and the dialog is gone.
		Screen.SlowNetwork network = new Screen.SlowNetwork();
		Menu slow = Screen.open(Menu.class, new Intent());
		assertEquals("Loading...", shadowOf(Screen.dialog()).getMessage());
		assertNull(((ViewPager) slow.findViewById(R.id.mypager)).getAdapter());
		network.answer();
		Screen.loaded(slow);
		assertNull(Screen.dialog());
	}

	@Test
	public void theBannerActsOnTheFunction() {
		// Each case is the function, the expected action, the data prefix and the data. For
		// example, call with 021234567 must dial tel:021234567, while page adds no prefix.
		String[][] cases = { { "call", Intent.ACTION_DIAL, "tel:", "021234567" },
				{ "sms", Intent.ACTION_SENDTO, "sms:", "01012345678" },
				{ "page", Intent.ACTION_VIEW, "", "http://localhost/info.php" } };
		for (String[] c : cases) {
			app.setfunction(c[0]);
			app.setdata(c[3]);
			menu.findViewById(R.id.mybanner).performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(c[1], intent.getAction());
			assertEquals(c[2] + c[3], intent.getDataString());
		}
		// email is checked on its own because the address goes into EXTRA_EMAIL rather than into
		// the data.
		app.setfunction("email");
		app.setdata("tas@localhost");
		menu.findViewById(R.id.mybanner).performClick();
		Intent mail = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "tas@localhost" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void onlyANewerVersionAsksForTheUpdate() throws Exception {
		assertNull(Screen.dialog());
		// The menu from setup shows no dialog. The installed versionName is then read as a float
		// and 0.1 added, so a 1.0 install sets 1.1, and the next menu opened must prompt.
		String installed = menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionName;
		app.setandroid(String.valueOf(Float.parseFloat(installed) + 0.1f));
		Menu old = Screen.loaded(Screen.open(Menu.class, new Intent()));
		AlertDialog dialog = Screen.dialog();
		assertEquals("이 어플리케이션은 구 버전 입니다. 새로운 버전으로 업데이트 해주세요.", shadowOf(dialog).getMessage());
		// Confirming finishes the menu and starts an intent whose data is android_app.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screen.await(() -> old.isFinishing());
		assertEquals(app.getandroid_app(), shadowOf(old).getNextStartedActivity().getDataString());
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		// Back is delivered straight to onKeyDown, and the menu finishes only through the confirm
		// dialog's positive button.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = Screen.dialog();
		assertEquals("종료하시겠습니까?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screen.await(() -> menu.isFinishing());
	}

	@Test
	public void tabsOpenTheirScreensUnderTheirTitles() {
		// Each tab is the button, the screen it starts, the strCode extra (null when none is sent)
		// and its title string. The title must already be on app when the start is read.
		Object[][] tabs = { { R.id.btn1, Menu.class, null, R.string.tab1 }, { R.id.btn2, CateListview.class, "1", R.string.tab2 },
				{ R.id.btn3, CateListview.class, "2", R.string.tab3 }, { R.id.btn4, Info.class, null, R.string.tab4 } };
		for (Object[] tab : tabs) {
			menu.findViewById((Integer) tab[0]).performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) tab[1]).getName(), intent.getComponent().getClassName());
			assertEquals(tab[2], intent.getStringExtra("strCode"));
			assertEquals(menu.getString((Integer) tab[3]), app.getbig_title());
		}
	}
}
