/*
 * Walks the whole start path as a user would, waiting for each screen's network-loaded picture
 * before printing it with Screen.show. It then pages through Menu's pager and checks that five
 * distinct pictures and the stored flow text appear.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's start, as a user sees it: Splash, after its 2 s Tas, then Menu with its five pages.
 * Each screen is printed; this is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTasWhichOpensMenu() throws Exception {
		Screen.servers();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ImageView intro = splash.findViewById(R.id.myimage);
		// The intro picture is fetched in the background, so the wait keeps show() from printing
		// an empty view.
		Screen.await(() -> intro.getDrawable() != null);
		System.out.print(Screen.show(splash));

		// Runs the 2 s delay after which Splash starts Tas.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Tas tas = Screen.follow(splash);
		System.out.print(Screen.show(tas));
		Screen.await(() -> shadowOf(tas).peekNextStartedActivity() != null);
		Menu menu = Screen.loaded(Screen.follow(tas));
		ImageView banner = menu.findViewById(R.id.mybanner);
		Screen.await(() -> banner.getDrawable() != null);

		System.out.print(Screen.show(menu));
		ViewPager pager = menu.findViewById(R.id.mypager);
		Set<String> pages = new HashSet<String>();
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// Selecting the page makes the pager build its fragment, which Screen.page waits for.
			pager.setCurrentItem(page);
			ImageView image = Screen.page(pager, page);
			Screen.await(() -> image.getDrawable() != null);
			pages.add(Screen.picture(image.getDrawable()));
			System.out.println("  page " + (page + 1) + ": picture " + Screen.picture(image.getDrawable()));
		}
		// Pages are compared by size and centre colour, so two pages serving pictures alike in
		// both would count once.
		assertEquals(5, pages.size());
		assertEquals(((MyApplication) menu.getApplication()).getflow(), ((TextView) menu.findViewById(R.id.myflow)).getText().toString());
		assertNotNull(Screen.picture(banner.getDrawable()));
	}
}
