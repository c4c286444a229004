/*
 * Checks the about, favourite and track-list screens as MainActivity opens them: each is built on
 * Robolectric from the intent MainActivity fired, a list row is tapped, and MainActivity is
 * watched until its poll picks up the handed-over path and plays it. It reuses MainActivityTest's
 * helpers, so tracks and picks are set up the same way.
 */
package win.mp.lite.clg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static win.mp.lite.clg.MainActivityTest.*;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Kept so that tearDown can cancel the activity's Timer.
	 */
	MainActivity activity;

	@After
	public void tearDown() throws Exception {
		stop(activity);
	}

	/** Opens the screen that the button starts and taps the list item with that path. */
	private ListView tap(int button, Class<?> screen, String path) {
		// The screen is not launched by the click itself; it is built here from the captured
		// intent, which must name the expected class.
		activity.findViewById(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		android.app.Activity opened = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), intent).setup().get();
		ListView list = opened.findViewById(R.id.listview1);
		int position = -1;
		// Finds the row by equal path, the last match winning; the row must exist and the screen
		// must be finishing after the tap.
		for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).equals(path)) position = i;
		assertTrue(path + " is listed", position >= 0);
		list.performItemClick(null, position, position);
		assertTrue(opened.isFinishing());
		return list;
	}

	/** Taps the path there and checks that it plays on a new equalizer and that play/pause then pauses it. */
	private ListView choose(int button, Class<?> screen, String path) throws Exception {
		// Taken before the tap, so the check below can see that playing the chosen path made a new
		// equalizer.
		Object equalizer = field(activity, "mEqualizer");
		ListView list = tap(button, screen, path);
		// The path arrives through MainActivity's Timer poll, not at once, so the test waits for
		// it to show.
		waitFor(() -> text(activity, R.id.textview3).equals(path));
		assertEquals("Playing...", text(activity, R.id.textview2));
		MediaPlayer mp = field(activity, "mp");
		assertTrue(mp.isPlaying());
		assertNotSame(equalizer, field(activity, "mEqualizer"));
		// No looper idle is needed, since the pause takes effect at once.
		activity.findViewById(R.id.imageview3).performClick();
		assertFalse(mp.isPlaying());
		return list;
	}

	@Test
	public void aboutScreenOpens() {
		activity = start();
		activity.findViewById(R.id.imageview17).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		// The about screen's first text, inside the content root's first child, must be the app
		// name.
		assertEquals(about.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void chosenFavouriteIsPlayed() throws Exception {
		activity = start();
		File file = track("fav.mp3", "2020");
		pick(activity, new Intent().setData(Uri.fromFile(file)));
		activity.findViewById(R.id.liked).performClick();
		pick(activity, new Intent().setData(Uri.fromFile(track("other.mp3", "2020"))));
		// Loop is turned on before choosing, and the chosen favourite must keep it.
		activity.findViewById(R.id.imageview7).performClick();
		choose(R.id.imageview16, FavouriteActivity.class, file.getPath());
		MediaPlayer mp = field(activity, "mp");
		assertTrue(mp.isLooping());
		// From now on, setting this file as the player's data source throws IOException, so the
		// next hand-over must show "Error" and keep the same player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Uri.fromFile(file).toString()), new IOException());
		tap(R.id.imageview16, FavouriteActivity.class, file.getPath());
		waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(mp, field(activity, "mp"));
	}

	@Test
	public void chosenTrackFromStorageIsPlayed() throws Exception {
		activity = start();
		File file = track("Music/album/song.ogg", "2020");
		// A text file in the same tree checks that only the audio file is listed, so the count is
		// 1.
		new File(Environment.getExternalStorageDirectory(), "Music/notes.txt").createNewFile();
		assertEquals(1, choose(R.id.imageview13, TrackListActivity.class, file.getPath()).getCount());
	}
}
