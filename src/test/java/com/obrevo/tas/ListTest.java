/*
 * Drives the category list, the item list and the sliding-drawer list screens under Robolectric
 * and checks what they show and open against the rows that Screen.rows reads from the TSV files
 * named in each test. Each test opens a screen through Screen.open or listview and waits until
 * Screen.dialog() returns null before reading the list. It then compares the row titles that
 * titles gathers with one column of the expected rows. Tests that build a Screen.SlowNetwork first
 * check the screen while the answer is held, then call answer() and wait again. Taps go through
 * Robolectric shadows, and the Intent that was started is read back with getNextStartedActivity.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** CateListview, Listview and SlideListview against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	/**
	 * Set in start, and the tests compare the title and tab strings against it.
	 */
	private MyApplication app;

	@Before
	public void start() throws Exception {
		// Screen.servers() runs before every test so each one starts from the same served content,
		// and the big title is set to the tab2 string before any screen opens.
		Screen.servers();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setbig_title(app.getString(R.string.tab2));
	}

	/** The titles that a list's rows show. */
	private static List<String> titles(ListView list) {
		// Each row view is built fresh with getView(i, null, list), so the text is what the
		// adapter binds and not what happens to be laid out. trim keeps surrounding spaces in the
		// bound text from failing the comparison.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mytitle)).getText().toString().trim());
		}
		return titles;
	}

	/**
	 * Keeps the row order and gives null where a row lacks the key, so the result lines up
	 * position by position with titles.
	 */
	private static List<String> column(List<Map<String, String>> rows, String name) {
		List<String> values = new ArrayList<String>();
		for (Map<String, String> row : rows) {
			values.add(row.get(name));
		}
		return values;
	}

	/**
	 * The category code travels in the strCode extra, and the method returns only after the
	 * loading dialog is gone, so the adapter is filled when callers read it.
	 */
	private static Listview listview(String code) throws Exception {
		Listview screen = Screen.open(Listview.class, new Intent().putExtra("strCode", code));
		Screen.await(() -> Screen.dialog() == null);
		return screen;
	}

	@Test
	public void categoriesOpenTheirListAndTabsReloadInPlace() throws Exception {
		// Made before the screen opens so the request is held back, and the loading dialog and the
		// empty adapter can be seen before answer() lets it through.
		Screen.SlowNetwork network = new Screen.SlowNetwork();
		CateListview cate = Screen.open(CateListview.class, new Intent().putExtra("strCode", "1"));
		ListView list = cate.findViewById(R.id.mylist);
		assertEquals("Loading...", shadowOf(Screen.dialog()).getMessage());
		assertNull(list.getAdapter());
		network.answer();
		Screen.await(() -> Screen.dialog() == null);
		List<Map<String, String>> rows = Screen.rows("cate1.tsv");
		assertEquals(column(rows, "title"), titles(list));
		// The second row is tapped rather than the first, so a screen that always sent the first
		// row's code would fail.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(cate).getNextStartedActivity();
		assertEquals(Listview.class.getName(), open.getComponent().getClassName());
		assertEquals(rows.get(1).get("no"), open.getStringExtra("strCode"));

		// The btn3 tab reloads cate2.tsv into the same list and changes the big title. The final
		// null shows that no new screen was started.
		cate.findViewById(R.id.btn3).performClick();
		Screen.await(() -> Screen.dialog() == null);
		assertEquals(column(Screen.rows("cate2.tsv"), "title"), titles(list));
		assertEquals(app.getString(R.string.tab3), ((TextView) cate.findViewById(R.id.mybigtitle)).getText().toString());
		assertNull(shadowOf(cate).getNextStartedActivity());
	}

	@Test
	public void rowsShowTheItemsWithTheVideoMarkOnlyOnVideos() throws Exception {
		ListView list = listview("101").findViewById(R.id.mylist);
		List<Map<String, String>> rows = Screen.rows("media.tsv", "code", "101");
		assertEquals(rows.size(), list.getAdapter().getCount());
		for (int i = 0; i < rows.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows.get(i).get("title"), ((TextView) row.findViewById(R.id.mytitle)).getText().toString());
			assertEquals(rows.get(i).get("date"), ((TextView) row.findViewById(R.id.mydate)).getText().toString());
			// Only rows of type v show the video mark. Every other type must be INVISIBLE, which
			// keeps its space, rather than GONE.
			assertEquals(rows.get(i).get("type").equals("v") ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.myvod).getVisibility());
			ImageView image = row.findViewById(R.id.myimage);
			// Images arrive after the row is built, so the loop waits for each row's drawable to
			// be set.
			Screen.await(() -> image.getDrawable() != null);
		}
	}

	/**
	 * The dialog's text field has the same id as the screen's button, so it is looked up on the
	 * dialog. Idling the main looper runs the work that the confirm posts, but callers still wait
	 * for the loading dialog to close.
	 */
	private static void search(Listview screen, String word) {
		screen.findViewById(R.id.mysearch).performClick();
		AlertDialog dialog = Screen.dialog();
		((EditText) dialog.findViewById(R.id.mysearch)).setText(word);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchKeepsTheMatchingItems() throws Exception {
		Listview screen = listview("101");
		ListView list = screen.findViewById(R.id.mylist);
		// The search word is the second space-separated word of the first item's title, so at
		// least that item matches. For example, a title "Morning news today" gives "news". The
		// title needs at least two words.
		String word = Screen.rows("media.tsv", "code", "101").get(0).get("title").split(" ")[1];
		search(screen, word);
		Screen.await(() -> Screen.dialog() == null);
		List<String> found = titles(list);
		// Expected rows are the code-101 rows whose key matches the word, and they must be a
		// strict subset of all code-101 rows.
		assertEquals(column(Screen.rows("media.tsv", "code", "101", "key", word), "title"), found);
		assertTrue(found.size() < Screen.rows("media.tsv", "code", "101").size());

		// A word of spaces only brings up the message dialog and leaves the earlier results in the
		// list untouched.
		search(screen, "   ");
		assertEquals("항목이 비었습니다.", shadowOf(Screen.dialog()).getMessage());
		assertEquals(found, titles(list));

		// The message dialog is dismissed first. A search with no match then empties the list and
		// shows the toast.
		Screen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		search(screen, "zzz");
		Screen.await(() -> Screen.dialog() == null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("등록된 컨텐츠가 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Maps each item type letter to the screen that a tap on such an item must open.
	 */
	private static final Map<String, Class<?>> SCREENS = Map.of("v", Video.class, "p", Photo.class, "a", AlbumDetail.class,
			"l", VideoPlay.class, "n", Notice.class);

	@Test
	public void aTapOpensTheScreenOfTheItemsType() throws Exception {
		SharedPreferences pref = app.getSharedPreferences(app.getPackageName(), 0);
		// Each code's list is opened fresh and every row is tapped in turn, so every type that
		// these codes hold gets checked.
		for (String code : new String[] { "101", "201", "202", "203" }) {
			Listview screen = listview(code);
			List<Map<String, String>> rows = Screen.rows("media.tsv", "code", code);
			for (int i = 0; i < rows.size(); i++) {
				Map<String, String> row = rows.get(i);
				shadowOf((ListView) screen.findViewById(R.id.mylist)).performItemClick(i);
				Intent open = shadowOf(screen).getNextStartedActivity();
				assertEquals(SCREENS.get(row.get("type")).getName(), open.getComponent().getClassName());
				assertEquals(row.get("no"), open.getStringExtra("strNo"));
				assertEquals(row.get("title"), open.getStringExtra("strTitle"));
				assertEquals(row.get("date"), open.getStringExtra("strDate"));
				assertEquals(row.get("image"), open.getStringExtra("strImage"));
				// A type l row starts the player with link2 as strLink. It also stores link, a
				// strLink2 ending in tas<no>/stream1 and OnAir false in the package's shared
				// preferences. For example, no 7 must give a strLink2 ending in tas7/stream1.
				if (row.get("type").equals("l")) {
					assertEquals(row.get("link2"), open.getStringExtra("strLink"));
					assertEquals("l", open.getStringExtra("strType"));
					assertEquals(row.get("link"), pref.getString("strLink", null));
					assertTrue(pref.getString("strLink2", "").endsWith("tas" + row.get("no") + "/stream1"));
					assertFalse(pref.getBoolean("OnAir", true));
				} else {
					assertEquals(row.get("link"), open.getStringExtra("strLink"));
				}
			}
		}
	}

	@Test
	public void theDrawerOpensByItselfAndItsRowsReloadTheList() throws Exception {
		// The drawer menu and the first list load only after answer(), and until then the drawer
		// has no adapter.
		Screen.SlowNetwork network = new Screen.SlowNetwork();
		SlideListview screen = Screen.open(SlideListview.class, new Intent());
		ListView drawer = screen.findViewById(R.id.myslidelist);
		ListView list = screen.findViewById(R.id.mylist);
		assertNull(drawer.getAdapter());
		network.answer();
		Screen.await(() -> Screen.dialog() == null && drawer.getAdapter() != null);
		List<Map<String, String>> menu = Screen.rows("menu.tsv");
		List<String> drawerTitles = titles(drawer);
		// The drawer has one row more than menu.tsv. Row 0 is an extra entry, and the menu titles
		// fill rows 1 onward.
		assertEquals(menu.size() + 1, drawerTitles.size());
		assertEquals(column(menu, "title"), drawerTitles.subList(1, drawerTitles.size()));
		// Before any choice is made, the main list holds the items of the first menu row's code.
		assertEquals(column(Screen.rows("media.tsv", "code", menu.get(0).get("no")), "title"), titles(list));
		// The drawer opens by itself only once 500 ms of main-looper time has passed, so it stays
		// hidden until the clock is idled.
		assertFalse(drawer.isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(drawer.isShown());

		// Tapping row 0, the extra entry, leaves the drawer open. Row 2 maps to menu.get(1)
		// because of that extra row, and tapping it closes the drawer and loads that entry's
		// items.
		shadowOf(drawer).performItemClick(0);
		assertTrue(drawer.isShown());
		shadowOf(drawer).performItemClick(2);
		assertFalse(drawer.isShown());
		Screen.await(() -> Screen.dialog() == null);
		List<Map<String, String>> rows = Screen.rows("media.tsv", "code", menu.get(1).get("no"));
		assertEquals(column(rows, "title"), titles(list));

		// A tap in the list loaded from the drawer opens the screen for the item's type, as in the
		// Listview tests, with link as strLink.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(SCREENS.get(rows.get(0).get("type")).getName(), open.getComponent().getClassName());
		assertEquals(rows.get(0).get("link"), open.getStringExtra("strLink"));
	}
}
