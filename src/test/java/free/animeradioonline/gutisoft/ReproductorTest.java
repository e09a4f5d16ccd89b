/*
 * Robolectric tests of Reproductor, the player screen. Station row ROW of MP.urls points at a
 * local IcyServer, so the metadata comes over real sockets, while MediaPlayer is Robolectric's
 * shadow. Fetches run on other threads, so the tests alternate between idling the main looper and
 * waiting, using await for what the screen shows and answered for the server's request count. MP
 * is static and shared with the other tests, so setUp rewrites MP.urls[ROW] and tearDown clears
 * curStation.
 */
package free.animeradioonline.gutisoft;

import static free.animeradioonline.gutisoft.MainTest.menu;
import static free.animeradioonline.gutisoft.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReproductorTest {

	/**
	 * The tests expect this row to be the station named "Armitage's Dimension".
	 */
	private static final int ROW = 3;

	private IcyServer server;
	private final ActivityController<Main> main = Robolectric.buildActivity(Main.class);
	private ActivityController<Reproductor> screen;
	private Reproductor player;
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		server = new IcyServer("StreamTitle='Yoko Kanno - Tank!';");
		MP.urls[ROW] = server.url();
		// MediaInfo gives a duration of one hour in milliseconds and a preparation delay of 0, so
		// the seek to 60 s later in the tests stays inside the stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url()), new MediaInfo(3_600_000, 0));
		audio = (AudioManager) main.get().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// The volume is set before Main starts, so the bar and MP.last_volume begin at 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		main.setup();
	}

	@After
	public void tearDown() throws Exception {
		main.pause().stop().destroy();
		// Without this, the next test would not start from "No station selected".
		MP.curStation = "";
		server.close();
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 10 s of wall time. Each round checks the condition, runs the looper and
		// then sleeps 10 ms so other threads can move on.
		for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps the station's row on Main and opens the player that it starts. */
	private void openStation() {
		ListView list = main.get().findViewById(R.id.listView1);
		// Clicks a freshly built row, using ROW for both its position and its id.
		list.performItemClick(list.getAdapter().getView(ROW, null, list), ROW, ROW);
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		screen = Robolectric.buildActivity(Reproductor.class, opened).setup();
		player = screen.get();
	}

	/** Opens the station's player, loaded. */
	private void tapStation() throws InterruptedException {
		openStation();
		// The title turns non-empty only once the first metadata fetch has been shown.
		await(() -> !shown(R.id.txtTitle).isEmpty());
	}

	/** Waits until the fetches started so far have ended, and returns the server's request count. */
	private int answered() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this latch opens only after every
		// task queued on it earlier has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return server.requests.get();
	}

	private String shown(int id) {
		return text(player.getWindow().getDecorView(), id);
	}

	@Test
	public void tappedStationPlaysWithArtistAndTitle() throws Exception {
		tapStation();
		assertTrue(MP.player.isPlaying());
		// The stream really playing is the local server's URL.
		assertEquals(DataSource.toDataSource(server.url()), ((ShadowMediaPlayer) Shadow.extract(MP.player)).getDataSource());
		assertEquals("Armitage's Dimension", shown(R.id.txtEmisora));
		assertEquals("Yoko Kanno", shown(R.id.txtArtist));
		assertEquals("Tank!", shown(R.id.txtTitle));
		assertNotNull("banner requested", player.findViewById(R.id.adView).getBackground());
		player.finish();
		// Bringing Main back shows the playing station's name at the top.
		main.start().resume();
		assertEquals("Armitage's Dimension", text(main.get().getWindow().getDecorView(), R.id.txtCurrentStation));

		// Opening the same station again keeps the running stream where it is.
		MP.player.seekTo(60_000);
		// The position at or after 60 s shows that the stream was not prepared again from the
		// start.
		tapStation();
		assertTrue(MP.player.isPlaying());
		assertTrue(MP.player.getCurrentPosition() >= 60_000);
	}

	@Test
	public void pollShowsTheNewSongAndWaitsForASlowOne() throws Exception {
		tapStation();
		// The baseline count includes every fetch made while the screen was loading.
		int requests = answered();
		server.metadata = "StreamTitle='The Seatbelts - Rush';";
		// A fresh closed latch makes the server wait before answering, to stand in for a slow
		// station.
		server.held = new CountDownLatch(1);
		// The first poll at 5 s is still waiting for the server at 6, 7 and 8 s.
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		server.held.countDown();
		// Exactly one more request means the polls at 6, 7 and 8 s made no new fetch while the
		// first one was still waiting.
		assertEquals(requests + 1, answered());
		// The new song is shown only after the held answer is released.
		await(() -> shown(R.id.txtTitle).equals("Rush"));
		assertEquals("The Seatbelts", shown(R.id.txtArtist));
	}

	@Test
	public void controlsDriveThePlayerAndTheVolume() throws Exception {
		tapStation();
		ImageView playPause = player.findViewById(R.id.btnPlayPause);
		playPause.performClick();
		assertFalse(MP.player.isPlaying());
		// The button's image follows the player's state: boton_play while paused, boton_pause
		// while playing.
		assertEquals(R.drawable.boton_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertTrue(MP.player.isPlaying());
		assertEquals(R.drawable.boton_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

		SeekBar bar = player.findViewById(R.id.volumen);
		// Mute and unmute move the bar at once, on the screen's own thread: SeekBar.setProgress
		// takes the bar's lock, which this test holds meanwhile. The bar's listener then sets the
		// volume again from threads of its own.
		synchronized (bar) {
			player.findViewById(R.id.btnMute).performClick();
			assertEquals(0, bar.getProgress());
			assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			// last_volume keeps the volume from before the mute, which unmute puts back on the
			// bar.
			assertEquals(7, MP.last_volume);
			player.findViewById(R.id.btnMute).performClick();
			assertEquals(7, bar.getProgress());
		}
		// The volume is set again by the listener's own threads, so the test waits for it.
		await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 7);

		bar.setProgress(3);
		await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Any volume key makes the bar match the system volume, which here was set to 5 outside
		// the screen.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(5, bar.getProgress());

		player.findViewById(R.id.btnAtras).performClick();
		assertTrue(player.isFinishing());
		// A closed player polls no more.
		screen.pause().stop().destroy();
		int requests = answered();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// Ten seconds of looper time after destroy bring no new request.
		assertEquals(requests, answered());
	}

	@Test
	public void unreachableStationIsNotStarted() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		MP.urls[ROW] = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		// Once the socket is closed, nothing listens on its port, so the station cannot be
		// reached.
		closed.close();
		// Makes setting this URL as the data source throw, as an unreachable server would.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MP.urls[ROW]), new IOException("unreachable"));
		// As on a device, start() on a player that holds no stream puts it in the error state.
		ShadowMediaPlayer shadow = Shadow.extract(MP.player);
		// EMULATE makes a call in the wrong state move the shadow player to the error state
		// instead of throwing.
		shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		openStation();
		answered(); // the load has ended
		shadowOf(Looper.getMainLooper()).idle();
		player.findViewById(R.id.btnPlayPause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// IDLE shows that start was never called on the player that failed to load.
		assertEquals(State.IDLE, shadow.getState());
	}

	@Test
	public void addFavoriteAppendsTheSongOrRefusesIt() throws Exception {
		tapStation();
		File favorites = new File(Environment.getExternalStorageDirectory(), "AnimeRadioOnline/favorites");
		menu(player, R.id.mnuAddFavorite);
		// The file receives exactly the <item> block format that Favoritos reads.
		assertEquals("<item>\n<artist>\nYoko Kanno\n</artist>\n<title>\nTank!\n</title>\n</item>\n",
				Files.readString(favorites.toPath()));
		assertEquals("Favorite added", toast());

		((TextView) player.findViewById(R.id.txtArtist)).setText("Can't retrieve Artist");
		menu(player, R.id.mnuAddFavorite);
		assertEquals("Cannot add this song", toast());
		((TextView) player.findViewById(R.id.txtArtist)).setText("Yoko Kanno");
		((TextView) player.findViewById(R.id.txtTitle)).setText("");
		menu(player, R.id.mnuAddFavorite);
		assertEquals("Cannot add this song", toast());
		// After both refusals, the file still holds a single song.
		assertEquals(1, Files.readAllLines(favorites.toPath()).stream().filter("<item>"::equals).count());

		// A file that cannot be written is not reported as added.
		((TextView) player.findViewById(R.id.txtTitle)).setText("Tank!");
		favorites.delete();
		// A directory at the file's path makes the write fail.
		favorites.mkdir();
		menu(player, R.id.mnuAddFavorite);
		// The failure toast is plain text, so it is read with getTextOfLatestToast instead of
		// toast().
		assertEquals("Couldn't add favorite", ShadowToast.getTextOfLatestToast());
		// Removes the directory so that later tests can create the file.
		favorites.delete();
	}

	private static String toast() {
		// The success and refusal toasts use a custom view that holds toastText.
		return text(ShadowToast.getLatestToast().getView(), R.id.toastText);
	}
}
