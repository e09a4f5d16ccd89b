/*
 * Robolectric tests of the Favoritos screen. Each test writes the favorites file in the
 * AnimeRadioOnline folder of external storage, opens the screen through Main's menu, uses the
 * long-press menu and then checks both the file and the list. Each song is stored as an <item>
 * block with its artist and title on lines of their own. The action numbers passed to choose
 * follow the menu order: 0 search, 1 share, 2 delete, 3 backup, 4 restore, 5 delete all.
 */
package free.animeradioonline.gutisoft;

import static free.animeradioonline.gutisoft.MainTest.menu;
import static free.animeradioonline.gutisoft.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

	private static final String FIRST = "<item>\n<artist>\nYoko Kanno\n</artist>\n<title>\nTank!\n</title>\n</item>\n";
	private static final String SECOND = "<item>\n<artist>\nMaaya Sakamoto\n</artist>\n<title>\nYakusoku wa Iranai\n</title>\n</item>\n";

	private final ActivityController<Main> main = Robolectric.buildActivity(Main.class);
	private File folder;
	private Favoritos favoritos;

	@Before
	public void setUp() {
		folder = new File(Environment.getExternalStorageDirectory(), "AnimeRadioOnline");
		// The folder must exist before a test writes into it, whether the screen has created it
		// yet or not.
		folder.mkdirs();
		main.setup();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
	}

	private void save(String name, String content) throws IOException {
		Files.writeString(new File(folder, name).toPath(), content);
	}

	private String saved(String name) throws IOException {
		return Files.readString(new File(folder, name).toPath());
	}

	/** Opens the screen from Main's Favorites item and lays it out. */
	private ListView open() {
		menu(main.get(), R.id.mnuFavorites);
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		// Main is paused and stopped before the next screen is built, as Android does when one
		// activity covers another.
		main.pause().stop();
		favoritos = Robolectric.buildActivity(Favoritos.class, opened).setup().get();
		// Runs the work the screen posted to the main looper, so the list rows exist before
		// getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return favoritos.findViewById(R.id.lstFav);
	}

	/** Long-presses a row and picks an item of the context menu that opens. */
	private void choose(int row, int action) {
		ListView list = favoritos.findViewById(R.id.lstFav);
		// getChildAt counts only rows laid out on screen, so the row must be visible.
		list.getChildAt(row).performLongClick();
		// The context menu is taken to be the newest AlertDialog, and action is the position of
		// the item in it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsSavedSongs() throws IOException {
		save("favorites", FIRST + SECOND);
		ListView list = open();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(1);
		assertEquals("Maaya Sakamoto", text(row, R.id.favArtista));
		assertEquals("Yakusoku wa Iranai", text(row, R.id.favTitulo));
		// txtFav is the empty-list message, and it stays hidden while the file holds songs.
		assertEquals(View.GONE, favoritos.findViewById(R.id.txtFav).getVisibility());
		assertEquals("No station selected", text(favoritos.getWindow().getDecorView(), R.id.txtCurrentStation));
		// The MMAdView stub gets a background only when getAd runs with a request set, so a
		// non-null background shows a banner was requested.
		assertNotNull("banner requested", favoritos.findViewById(R.id.adView).getBackground());
	}

	@Test
	public void searchesTheSongOnYouTube() throws IOException {
		save("favorites", FIRST);
		open();
		choose(0, 0);
		Intent search = shadowOf(favoritos).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		assertEquals("com.google.android.youtube", search.getPackage());
		// The search query is the artist and the title joined by a single space.
		assertEquals("Yoko Kanno Tank!", search.getStringExtra("query"));
	}

	@Test
	public void sharesTheSong() throws IOException {
		save("favorites", FIRST);
		open();
		choose(0, 1);
		Intent chooser = shadowOf(favoritos).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share goes through a chooser, so the ACTION_SEND intent is wrapped inside its
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Artist: Yoko Kanno\n") && text.contains("Title: Tank!\n"));
	}

	@Test
	public void deletesOnlyTheChosenSongAfterYes() throws IOException {
		save("favorites", FIRST + SECOND);
		ListView list = open();
		choose(0, 2);
		// Answering No must leave the file exactly as it was, both songs included.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FIRST + SECOND, saved("favorites"));

		choose(0, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the second block remains, in the same text format, so the file is written again
		// from the songs that are left.
		assertEquals(SECOND, saved("favorites"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Maaya Sakamoto", text(list.getChildAt(0), R.id.favArtista));
	}

	@Test
	public void backupThenRestore() throws IOException {
		save("favorites", FIRST + SECOND);
		ListView list = open();
		choose(0, 3);
		// Backup copies the file as it is to favorites.bak.
		assertEquals(FIRST + SECOND, saved("favorites.bak"));
		save("favorites", SECOND);
		// Restore brings the backup back and reloads the list, even though the file was shortened
		// to one song in between.
		choose(0, 4);
		assertEquals(FIRST + SECOND, saved("favorites"));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void deleteAllAfterYesThenTapRestores() throws IOException {
		save("favorites", FIRST);
		save("favorites.bak", SECOND);
		ListView list = open();
		choose(0, 5);
		// Delete all uses its own dialog with btnYes and btnNo instead of an AlertDialog, so the
		// test looks it up through ShadowDialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
		assertTrue(new File(folder, "favorites").exists());

		choose(0, 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertFalse(new File(folder, "favorites").exists());
		View empty = favoritos.findViewById(R.id.txtFav);
		// With no file left, the empty message replaces the list.
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// Tapping the empty message restores favorites.bak, which this test filled with the second
		// song only.
		empty.performClick();
		assertEquals(SECOND, saved("favorites"));
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
