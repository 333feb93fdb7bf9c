/*
 * Checks that the home screen hosts one tab screen at a time through its LocalActivityManager. The
 * PAGE extra picks the first tab, and checking a radio button swaps the container's single child
 * for the matching screen. TABS and SCREENS are parallel arrays indexed together. The NoSandbox
 * shadow answers the sandbox query made on the launch path, so tab activities can start under
 * Robolectric.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.NoSandbox.class)
public class HomeActivityTest extends ServerTestBase {

	/**
	 * TABS[i] is the radio button whose screen is SCREENS[i]; both arrays must keep the same
	 * order.
	 */
	private static final int[] TABS = { R.id.main_tab_qchauffeur, R.id.main_tab_recommend, R.id.main_tab_mchauffeur, R.id.main_tab_price };
	private static final Class<?>[] SCREENS = { OrderActivity.class, LocationActivity.class, AccountActivity.class, MsgListActivity.class };

	/**
	 * The SDK 35 launch path of the LocalActivityManager asks the package manager whether the tab's
	 * intent is for the SDK sandbox, which Robolectric's package manager cannot answer: it is not.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	private HomeActivity open(String page) {
		loggedIn("driver1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("PAGE", page);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	/** the tab's screen is the one the container shows */
	private static void shows(HomeActivity home, Class<?> screen) {
		// Compares against the activity the manager reports as current, and requires the container
		// to hold only that activity's decor view, so a stale screen left beside it fails the
		// check.
		Activity current = home.getLocalActivityManager().getCurrentActivity();
		assertEquals(screen, current.getClass());
		LinearLayout container = (LinearLayout) home.findViewById(R.id.container);
		assertEquals(1, container.getChildCount());
		assertSame(current.getWindow().getDecorView(), container.getChildAt(0));
	}

	@Test
	public void eachPageOpensOnItsTab() {
		// PAGE_0, PAGE_1, PAGE_2 and PAGE_4 open the four tabs in TABS order; without a PAGE
		// extra, nothing is put in the container.
		String[] pages = { "PAGE_0", "PAGE_1", "PAGE_2", "PAGE_4" };
		for (int i = 0; i < pages.length; i++) {
			HomeActivity home = open(pages[i]);
			shows(home, SCREENS[i]);
			assertTrue(((RadioButton) home.findViewById(TABS[i])).isChecked());
		}
		Intent noPage = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, noPage).setup().get();
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void switchingTabsShowsEachTabsScreen() {
		HomeActivity home = open("PAGE_0");
		RadioGroup group = (RadioGroup) home.findViewById(R.id.group);
		// The sequence revisits tabs, so a screen shown before must come back as the container's
		// only child.
		for (int i : new int[] { 1, 2, 3, 0, 2, 1 }) {
			group.check(TABS[i]);
			shows(home, SCREENS[i]);
		}

		// opened on the location page, the account tab gets its own record beside it
		HomeActivity onLocation = open("PAGE_1");
		Activity location = onLocation.getLocalActivityManager().getCurrentActivity();
		onLocation.findViewById(TABS[2]).performClick();
		shows(onLocation, AccountActivity.class);
		// Moving from the location tab to the account tab leaves the location activity alive
		// rather than destroyed.
		assertFalse(location.isDestroyed());
	}
}
