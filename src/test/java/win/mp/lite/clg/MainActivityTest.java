/*
 * Drives MainActivity on Robolectric through its buttons, the system file picker and its Timer
 * polls, then checks the player, the labels, the preferences and the system services it touches.
 * start, open, track and pick prepare the host: media files must be registered with the player and
 * retriever shadows before the activity loads them. Each test keeps its activity in a field so
 * tearDown can cancel the activity's Timer. The static helpers are shared with ScreensTest and
 * Launch.
 */
package win.mp.lite.clg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Placeholder that textview3 shows while no file is loaded; a failed pick must leave it in
	 * place.
	 */
	static final String NO_FILE = "Here will be displayed the file's path";
	/**
	 * Set by each test so that tearDown can stop the activity's polls even when the test fails
	 * part way.
	 */
	MainActivity activity;

	/** Starts MainActivity as a user does once storage access is granted. */
	static MainActivity start() {
		// Granting before setup means the activity sees access already given;
		// startAsksForStorageAndSetsUpPlayerOnAnyAnswer calls open alone to watch the request and
		// its answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		return open();
	}

	/** Opens MainActivity; the host knows the bundled sound. */
	static MainActivity open() {
		// The bundled sound is addressed by an android.resource URI built from the package name
		// and the raw resource id, and is registered as 500 ms long with no preparation delay so
		// the player shadow can prepare it.
		String sound = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.windows_7_startup_sound_;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		// setup runs the activity through create, start, resume and visible, so its views and
		// polls exist on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A file under the external storage directory that the player knows, 20 s long, with its tags; a null year is left out. */
	static File track(String name, String year) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Makes parent folders for nested names such as music/song.mp3 or Music/album/song.ogg.
		file.getParentFile().mkdirs();
		// The file must exist on disk so that TrackListActivity's scan lists it; unreadable.mp3 is
		// never created or registered, which is how that test makes loading fail.
		file.createNewFile();
		// The player is registered under the file: URI form, the form pick hands over, as 20000 ms
		// long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), new ShadowMediaPlayer.MediaInfo(20000, 0));
		String path = file.getPath();
		// Tags are keyed by the plain path rather than the URI; the test expectations read them
		// back as labels such as "Album: Album1" and "128000 bits/sec".
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album1");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist1");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
		// Leaving the year out is what pickerWithoutDataOrWithMissingTagEndsInError uses to make
		// tag reading fail part way.
		if (year != null) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title1");
		return file;
	}

	/** Answers the system picker with the given result. */
	static void pick(MainActivity activity, Intent data) {
		// The picker must be the next activity started for a result, so the click has to start it
		// at once; the result is fed back with RESULT_OK even when data is null.
		activity.findViewById(R.id.imageview8).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("audio/*", picker.getType());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
	}

	/** Lets the activity's Timer polls post and run until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 20 ms, about 2 s of real time: Timer tasks run on their own thread
		// and post to the paused main looper, so each idle() runs what they posted. The final
		// assert fails if the condition never held.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones; the unchecked cast fails at the caller's assignment if the type is wrong.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int icon(Activity activity, int id) {
		// Compares icons by the resource id the shown drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void stop(MainActivity activity) throws Exception {
		// Cancelling _timer keeps the activity's poll threads from running into the next test; a
		// null activity means the test failed before opening one.
		if (activity != null) MainActivityTest.<Timer>field(activity, "_timer").cancel();
	}

	@After
	public void tearDown() throws Exception {
		stop(activity);
	}

	private File load(String name) throws Exception {
		// Every loaded file carries all six tags, with year 2020.
		File file = track(name, "2020");
		pick(activity, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	private long vibrated() {
		// Length in ms of the last vibration; the tests expect 100.
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs whatever the click posted to the main looper before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startAsksForStorageAndSetsUpPlayerOnAnyAnswer() throws Exception {
		activity = open();
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertNull(field(activity, "mp"));
		activity.onRequestPermissionsResult(1000, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertNotNull(field(activity, "mp"));
		assertNotNull(field(activity, "am"));
		ViewGroup linear14 = activity.findViewById(R.id.linear14);
		assertEquals(5, ((ViewGroup) linear14.getChildAt(1)).getChildCount());
	}

	@Test
	public void closingScreenEndsItsPolls() throws Exception {
		activity = start();
		// 250 ms lets the Timer tasks start; after destroy, scheduling on the same Timer throws
		// IllegalStateException, which Timer does only once it has been cancelled.
		Thread.sleep(250);
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
		shadowOf(Looper.getMainLooper()).idle();
		Timer timer = field(activity, "_timer");
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 0));
	}

	@Test
	public void adSdkStartsAndCachesInterstitial() throws Exception {
		activity = start();
		// No toast is expected after the ad start and the cache answer.
		assertNotNull(field(activity, "ab"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosingFileLoadsItAndPausesPlayingTrack() throws Exception {
		activity = start();
		File file = load("music/song.mp3");
		// The seek bar's maximum takes the track duration, 20000 ms.
		assertEquals(20000, ((SeekBar) activity.findViewById(R.id.seekbar1)).getMax());
		assertEquals("The file is ready.", text(activity, R.id.textview2));
		assertEquals(file.getPath(), text(activity, R.id.textview3));
		assertEquals("Album: Album1", text(activity, R.id.t_album));
		assertEquals("Artist: Artist1", text(activity, R.id.t_artist));
		assertEquals("128000 bits/sec", text(activity, R.id.t_bit));
		assertEquals("Year: 2020", text(activity, R.id.t_date));
		assertEquals("20000 ms", text(activity, R.id.t_duration));
		assertEquals("Name: Title1", text(activity, R.id.t_name));
		click(R.id.imageview3);
		MediaPlayer mp = field(activity, "mp");
		assertTrue(mp.isPlaying());
		// Opening the picker while a track plays pauses it.
		click(R.id.imageview8);
		assertFalse(mp.isPlaying());
		assertEquals("Paused.", text(activity, R.id.textview2));
		load("b.mp3");
		// Loading another file puts the old player in the END state, and the next play uses a new
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		click(R.id.imageview3);
		assertTrue(((MediaPlayer) field(activity, "mp")).isPlaying());
	}

	@Test
	public void pickerWithoutDataOrWithMissingTagEndsInError() throws Exception {
		activity = start();
		// A result with no data shows "Error", sets the name label to unknown and leaves the path
		// placeholder.
		pick(activity, null);
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertEquals("Name: unknown", text(activity, R.id.t_name));
		assertEquals(NO_FILE, text(activity, R.id.textview3));
		pick(activity, new Intent().setData(Uri.fromFile(track("untagged.mp3", null))));
		// With the year missing, the artist is filled in but the name is not, and an Error toast
		// follows.
		assertEquals("Artist: Artist1", text(activity, R.id.t_artist));
		assertEquals("Name: unknown", text(activity, R.id.t_name));
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		MediaPlayer mp = field(activity, "mp");
		ShadowToast.reset();
		// The failed load of an unregistered file must keep the earlier player, which still starts
		// on play.
		pick(activity, new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "unreadable.mp3"))));
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		click(R.id.imageview3);
		assertTrue(mp.isPlaying());
	}

	@Test
	public void playPauseNeedsLoadedFile() throws Exception {
		activity = start();
		// Play without a loaded file only shows a prompt and starts nothing.
		click(R.id.imageview3);
		assertEquals("Choose a file to play music.", text(activity, R.id.textview2));
		MediaPlayer first = field(activity, "mp");
		assertFalse(first.isPlaying());
		load("a.mp3");
		click(R.id.imageview3);
		MediaPlayer mp = field(activity, "mp");
		assertTrue(mp.isPlaying());
		assertEquals("Playing...", text(activity, R.id.textview2));
		// icon_3 is shown while playing and icon_2 once paused.
		assertEquals(R.drawable.icon_3, icon(activity, R.id.imageview3));
		click(R.id.imageview3);
		assertFalse(mp.isPlaying());
		assertEquals("Paused.", text(activity, R.id.textview2));
		assertEquals(R.drawable.icon_2, icon(activity, R.id.imageview3));
	}

	@Test
	public void stopRewindsAndNextTapPlays() throws Exception {
		activity = start();
		load("a.mp3");
		click(R.id.imageview3);
		// Moves the looper clock 3 s so that the stop really rewinds from a later position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		click(R.id.imageview6);
		MediaPlayer mp = field(activity, "mp");
		assertFalse(mp.isPlaying());
		// Stop leaves the player at position 0, and the next play tap starts it again.
		assertEquals(0, mp.getCurrentPosition());
		assertEquals("Stopped.", text(activity, R.id.textview2));
		click(R.id.imageview3);
		assertTrue(mp.isPlaying());
	}

	@Test
	public void skipButtonsMoveFiveSecondsAndFlash() throws Exception {
		activity = start();
		load("a.mp3");
		MediaPlayer mp = field(activity, "mp");
		mp.seekTo(8000);
		shadowOf(Looper.getMainLooper()).idle();
		// Forward adds 5000 ms: 8000 becomes 13000. The icon then flashes r_action and the poll
		// puts icon_5 back; back takes 13000 down to 8000 with the l_action flash.
		click(R.id.imageview5);
		assertEquals(13000, mp.getCurrentPosition());
		waitFor(() -> icon(activity, R.id.imageview5) == R.drawable.r_action);
		waitFor(() -> icon(activity, R.id.imageview5) == R.drawable.icon_5);
		click(R.id.imageview4);
		assertEquals(8000, mp.getCurrentPosition());
		waitFor(() -> icon(activity, R.id.imageview4) == R.drawable.l_action);
		waitFor(() -> icon(activity, R.id.imageview4) == R.drawable.icon_4);
	}

	@Test
	public void loopTogglesAndTrackEndSaysDone() throws Exception {
		activity = start();
		load("a.mp3");
		MediaPlayer mp = field(activity, "mp");
		click(R.id.imageview7);
		assertTrue(mp.isLooping());
		assertEquals("Loop enabled.", text(activity, R.id.textview2));
		// The loop setting carries over to the next loaded player.
		load("b.mp3");
		mp = field(activity, "mp");
		assertTrue(mp.isLooping());
		click(R.id.imageview7);
		assertFalse(mp.isLooping());
		assertEquals("Loop disabled.", text(activity, R.id.textview2));
		// Seeking to 19000 of 20000 and advancing 2 s runs past the end, and the completion shows
		// "Done.".
		mp.seekTo(19000);
		click(R.id.imageview3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> text(activity, R.id.textview2).equals("Done."));
	}

	@Test
	public void seekBarSeeksOnReleaseAndFollowsPlayback() throws Exception {
		activity = start();
		load("a.mp3");
		SeekBar bar = activity.findViewById(R.id.seekbar1);
		MediaPlayer mp = field(activity, "mp");
		// setProgress alone does not seek; the seek happens on onStopTrackingTouch and comes with
		// a 100 ms vibration.
		bar.setProgress(6000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6000, mp.getCurrentPosition());
		assertEquals(100, vibrated());
		click(R.id.imageview3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After play and 2 s the bar follows the player: 6000 + 2000 = 8000.
		waitFor(() -> bar.getProgress() == 8000);
	}

	@Test
	public void pathIsCopiedOnlyOnceFileLoaded() throws Exception {
		activity = start();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// With no file loaded the tap copies nothing.
		click(R.id.textview3);
		assertFalse(clipboard.hasPrimaryClip());
		File file = load("a.mp3");
		click(R.id.textview3);
		assertEquals(file.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Path copied to Clipboard.", text(activity, R.id.textview2));
	}

	@Test
	public void heartAddsAndRemovesFavourite() throws Exception {
		activity = start();
		File other = load("b.mp3");
		click(R.id.liked);
		File file = load("a.mp3");
		click(R.id.liked);
		String saved = activity.getSharedPreferences("p", Context.MODE_PRIVATE).getString("Favorites", "");
		// Favourites are stored in the "p" preferences under "Favorites" as a JSON array, in the
		// order they were added.
		assertEquals("[\"" + other.getPath() + "\",\"" + file.getPath() + "\"]", saved);
		waitFor(() -> icon(activity, R.id.liked) == R.drawable.fav_on);
		// Tapping the heart again on a saved track removes only that path, toasts "Delete" and
		// turns the icon back to fav_off.
		click(R.id.liked);
		saved = activity.getSharedPreferences("p", Context.MODE_PRIVATE).getString("Favorites", "");
		assertEquals("[\"" + other.getPath() + "\"]", saved);
		assertEquals("Delete", ShadowToast.getTextOfLatestToast());
		waitFor(() -> icon(activity, R.id.liked) == R.drawable.fav_off);
	}

	@Test
	public void volumeDialogSetsMusicVolume() {
		activity = start();
		click(R.id.imageview12);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		SeekBar vol = dialog.findViewById(R.id.seekbar1);
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The dialog's bar spans the music stream's full range, and moving it sets that stream's
		// volume at once.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), vol.getMax());
		vol.setProgress(3);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void searchOpensWebSearchForTrack() throws Exception {
		activity = start();
		load("a.mp3");
		click(R.id.imageview14);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertTrue(search.getDataString().startsWith("https://"));
		// The query is the artist and name labels joined by a space, as shown on screen.
		assertTrue(search.getDataString().endsWith("q=Artist: Artist1 Name: Title1"));
	}

	@Test
	public void equalizerPanelBarsSetBandsOfLoadedTrack() throws Exception {
		activity = start();
		Equalizer first = field(activity, "mEqualizer");
		load("a.mp3");
		Equalizer equalizer = field(activity, "mEqualizer");
		// Each loaded track gets a new Equalizer instead of reusing the first one.
		assertNotSame(first, equalizer);
		click(R.id.imageview11);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear14).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linear1).getVisibility());
		ViewGroup bands = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.linear14)).getChildAt(1);
		SeekBar bar = (SeekBar) ((ViewGroup) bands.getChildAt(2)).getChildAt(0);
		// The bar spans the -1500..1500 mB band range from ShadowBandEqualizer, so it is 3000
		// long, and progress 1500 means level 0; progress 2100 sets band 2 to 2100 - 1500 = 600.
		assertEquals(3000, bar.getMax());
		assertEquals(1500, bar.getProgress());
		bar.setProgress(2100);
		assertEquals(600, equalizer.getBandLevel((short) 2));
		// textview4 closes the panel and brings back linear1.
		click(R.id.textview4);
		assertEquals(View.GONE, activity.findViewById(R.id.linear14).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear1).getVisibility());
	}

	@Test
	public void longPressShowsHintAndVibrates() {
		activity = start();
		int[] ids = {R.id.imageview8, R.id.imageview6, R.id.imageview4, R.id.imageview3, R.id.imageview5, R.id.imageview7};
		String[] hints = {"Choose a file", "Stop", "Go backwards 5 secs.", "Play/Pause", "Go forward 5 secs.", "Enable/disable loop"};
		int[] icons = {R.drawable.icon_8, R.drawable.icon7_3, R.drawable.icon_4, R.drawable.icon_7, R.drawable.icon_5, R.drawable.icon7_2};
		for (int i = 0; i < ids.length; i++) {
			// The long press must report itself handled, put the hint in textview2, show the
			// control's icon in imageview2 and vibrate for 100 ms.
			assertTrue(activity.findViewById(ids[i]).performLongClick());
			assertEquals(hints[i], text(activity, R.id.textview2));
			assertEquals(icons[i], icon(activity, R.id.imageview2));
			assertEquals(100, vibrated());
		}
	}
}
