/*
 * Robolectric tests of Main, the station list: the number and content of the rows, the offline
 * path, and each options menu item. The menu and text helpers are also used by FavoritosTest and
 * ReproductorTest. MP's seleccion and player are static, so they outlive each activity and are
 * checked after it is destroyed.
 */
package free.animeradioonline.gutisoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final ActivityController<Main> controller = Robolectric.buildActivity(Main.class);

	@After
	public void tearDown() {
		// closeFinishesAndReleasesThePlayer destroys the activity itself, so tearDown must not
		// destroy it a second time.
		if (!controller.get().isDestroyed()) controller.destroy();
	}

	/** Chooses an item of the screen's own options menu, as a tap in the action bar does. */
	static void menu(Activity screen, int id) {
		// Goes through the window's options panel, so the activity's own handling of the chosen
		// menu item runs as it would for a tap.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	static String text(View parent, int id) {
		// The view with this id must be a TextView under parent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryStationAndNoCurrentStation() {
		Main main = controller.setup().get();
		ListView list = main.findViewById(R.id.listView1);
		// There are 36 stations, so index 35 is the last row.
		assertEquals(36, list.getAdapter().getCount());
		// getView builds the row directly, so this works even for a row that is not on screen.
		View row = list.getAdapter().getView(35, null, list);
		assertEquals("Jpopsuki", text(row, R.id.emisora));
		assertEquals("Tags: Anime, Jpop, Jrock", text(row, R.id.categoria));
		assertEquals(MP.urls[35], text(row, R.id.url));
		assertEquals("No station selected", text(main.getWindow().getDecorView(), R.id.txtCurrentStation));
		assertNotNull("banner requested", main.findViewById(R.id.adView).getBackground());
	}

	@Test
	public void withoutNetworkToastsAndCloses() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the test makes the device look offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Android does not resume an activity that finished in onStart.
		Main main = controller.create().start().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You need an Internet Connection"));
		// The screen finishes itself instead of staying open with no network.
		assertTrue(main.isFinishing());
	}

	@Test
	public void creditsOpenAndButtonCloses() {
		Main main = controller.setup().get();
		menu(main, R.id.credits);
		Dialog credits = ShadowDialog.getLatestDialog();
		assertTrue(credits.isShowing());
		credits.findViewById(R.id.button1).performClick();
		assertFalse(credits.isShowing());
	}

	@Test
	public void paypalOpensTheDonationAddress() {
		Main main = controller.setup().get();
		menu(main, R.id.paypal);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_donations"));
	}

	@Test
	public void closeFinishesAndReleasesThePlayer() {
		Main main = controller.setup().get();
		// Any value other than 999 will do here, to show that closing resets it.
		MP.seleccion = 3;
		menu(main, R.id.close);
		assertTrue(main.isFinishing());
		controller.destroy();
		// Both checks come only after destroy, when the player has been released and the selection
		// reset.
		assertNull(MP.player);
		assertEquals(999, MP.seleccion);
	}
}
