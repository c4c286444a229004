/*
 * Runs a single-screen audio player: it asks for storage read access, then creates a MediaPlayer
 * on a bundled sound, attaches an equalizer panel and starts a repeating favourite-icon check. A
 * file picked through the system picker, or a path another screen leaves under the "p" key of the
 * "p" preferences, replaces the shared mp, bounds the seek bar to its duration, starts a 100 ms
 * progress poll and fills the metadata labels. Every playback button acts on whichever mp is
 * current when tapped, and the play and rep counters track the play/pause and loop toggles.
 * Favourites are kept as a JSON string list under the "Favorites" key.
 */
package win.mp.lite.clg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle runs onCreate, then initialize to bind views and listeners, then initializeLogic to
 * create the player; most listeners call mp, so they rely on initializeLogic having run.
 */
public class MainActivity extends AppCompatActivity {
	
	/**
	 * Request code matched in onActivityResult to recognise the result of the audio picker.
	 */
	public final int REQ_CD_AUDIO_PICKER = 101;
	
	private LinearLayout linear13;
	private LinearLayout linear1;
	private LinearLayout linear14;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private LinearLayout linear10;
	private TextView textview1;
	private LinearLayout linear11;
	private ImageView imageview17;
	private LinearLayout linear21;
	private ImageView imageview16;
	private LinearLayout linear20;
	private ImageView imageview11;
	private LinearLayout linear19;
	private ImageView imageview13;
	private LinearLayout linear12;
	private ImageView imageview8;
	private ImageView imageview1;
	private LinearLayout linear8;
	private ImageView imageview2;
	private TextView textview2;
	private ImageView imageview10;
	private TextView textview3;
	private TextView t_artist;
	private TextView t_album;
	private TextView t_name;
	private LinearLayout linear16;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private TextView t_bit;
	private TextView textview8;
	private TextView t_date;
	private LinearLayout linear17;
	private TextView t_duration;
	private SeekBar seekbar1;
	private ImageView liked;
	private ImageView imageview6;
	private ImageView imageview4;
	private ImageView imageview3;
	private ImageView imageview5;
	private ImageView imageview7;
	private ImageView imageview12;
	private ImageView imageview14;
	private LinearLayout linear15;
	private TextView textview4;
	
	/**
	 * Configured in initialize for any audio MIME type with multiple selection allowed.
	 */
	private Intent audio_picker = new Intent(Intent.ACTION_GET_CONTENT);
	private Vibrator vibrator;
	/**
	 * Holds "Favorites" (JSON list), "p" (a path handed over for playback) and "can" (the "+" stop
	 * flag for the _pollHandOver poll).
	 */
	private SharedPreferences p;
	/**
	 * Replaced each time a file is loaded; listeners read this field when they fire, so they
	 * always act on the most recent player.
	 */
	private MediaPlayer mp;
	/**
	 * Assigned last in initializeLogic; the volume dialog reads it.
	 */
	AudioManager am;
	/**
	 * One intent reused for every screen navigation; only its action and target class change.
	 */
	private Intent an = new Intent();
	private Intent search = new Intent();
	private Interstitial ab = null;
	private TimerTask playing;
	private Timer _timer = new Timer();
	private TimerTask t_track;
	/**
	 * Play/pause counter: 0 means paused or stopped, 1 means playing; a tap that takes it to 2
	 * pauses and sets it back to 0.
	 */
	private double play = 0;
	private TimerTask tbut;
	/**
	 * Loop counter with the same cycle: 1 turns looping on, 2 turns it off and resets to 0.
	 */
	private double rep = 0;
	/**
	 * Path of the most recently loaded file.
	 */
	private String put = "";
	private String path = "";
	private SharedPreferences can;
	/**
	 * Index cursor for the favourites scan; set to -1 and incremented before each use, so the
	 * first comparison is at index 0.
	 */
	private double lists = 0;
	/**
	 * In-memory favourites, reloaded from the "Favorites" preference on each heart tap whenever
	 * that preference is not empty.
	 */
	private ArrayList<String> liste = new ArrayList<>();
	private ArrayList<String> s = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		// Views and listeners are already bound at this point; player setup waits for the
		// permission answer if the permission must be asked for.
		if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polls and progress checks, which would otherwise keep the timer thread and
		// this screen alive; the self-rescheduling ones stop rescheduling once it is destroyed.
		_timer.cancel();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the request code is checked, so initializeLogic runs whether the user grants or
		// denies access.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear13 = findViewById(R.id.linear13);
		linear1 = findViewById(R.id.linear1);
		linear14 = findViewById(R.id.linear14);
		linear2 = findViewById(R.id.linear2);
		linear3 = findViewById(R.id.linear3);
		linear4 = findViewById(R.id.linear4);
		linear10 = findViewById(R.id.linear10);
		textview1 = findViewById(R.id.textview1);
		linear11 = findViewById(R.id.linear11);
		imageview17 = findViewById(R.id.imageview17);
		linear21 = findViewById(R.id.linear21);
		imageview16 = findViewById(R.id.imageview16);
		linear20 = findViewById(R.id.linear20);
		imageview11 = findViewById(R.id.imageview11);
		linear19 = findViewById(R.id.linear19);
		imageview13 = findViewById(R.id.imageview13);
		linear12 = findViewById(R.id.linear12);
		imageview8 = findViewById(R.id.imageview8);
		imageview1 = findViewById(R.id.imageview1);
		linear8 = findViewById(R.id.linear8);
		imageview2 = findViewById(R.id.imageview2);
		textview2 = findViewById(R.id.textview2);
		imageview10 = findViewById(R.id.imageview10);
		textview3 = findViewById(R.id.textview3);
		t_artist = findViewById(R.id.t_artist);
		t_album = findViewById(R.id.t_album);
		t_name = findViewById(R.id.t_name);
		linear16 = findViewById(R.id.linear16);
		linear5 = findViewById(R.id.linear5);
		linear6 = findViewById(R.id.linear6);
		t_bit = findViewById(R.id.t_bit);
		textview8 = findViewById(R.id.textview8);
		t_date = findViewById(R.id.t_date);
		linear17 = findViewById(R.id.linear17);
		t_duration = findViewById(R.id.t_duration);
		seekbar1 = findViewById(R.id.seekbar1);
		liked = findViewById(R.id.liked);
		imageview6 = findViewById(R.id.imageview6);
		imageview4 = findViewById(R.id.imageview4);
		imageview3 = findViewById(R.id.imageview3);
		imageview5 = findViewById(R.id.imageview5);
		imageview7 = findViewById(R.id.imageview7);
		imageview12 = findViewById(R.id.imageview12);
		imageview14 = findViewById(R.id.imageview14);
		linear15 = findViewById(R.id.linear15);
		textview4 = findViewById(R.id.textview4);
		// Multiple selections come back as ClipData, which onActivityResult handles separately.
		audio_picker.setType("audio/*");
		audio_picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		p = getSharedPreferences("p", Activity.MODE_PRIVATE);
		can = getSharedPreferences("can", Activity.MODE_PRIVATE);
		
		imageview17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				an.setAction(Intent.ACTION_VIEW);
				an.setClass(getApplicationContext(), AboutActivity.class);
				startActivity(an);
			}
		});
		
		imageview16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				an.setAction(Intent.ACTION_VIEW);
				an.setClass(getApplicationContext(), FavouriteActivity.class);
				startActivity(an);
				// Starts polling "p" so that a track chosen on the opened screen gets played here
				// once the user returns.
				_pollHandOver();
			}
		});
		
		imageview11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Swaps the player panel (linear1) for the panel holding the equalizer bars that
				// initializeLogic adds to linear14.
				linear14.setVisibility(View.VISIBLE);
				linear1.setVisibility(View.GONE);
			}
		});
		
		imageview13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				an.setAction(Intent.ACTION_VIEW);
				an.setClass(getApplicationContext(), TrackListActivity.class);
				startActivity(an);
				_pollHandOver();
			}
		});
		
		// Long presses on the control buttons follow one pattern: show a hint in the status line
		// (textview2 and imageview2) and vibrate for 100 ms.
		imageview8.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				textview2.setText("Choose a file");
				imageview2.setImageResource(R.drawable.icon_8);
				vibrator.vibrate(100);
				return true;
			}
		});
		
		imageview8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The picker opens first, and a playing track is paused while the user chooses.
				startActivityForResult(audio_picker, REQ_CD_AUDIO_PICKER);
				if (play == 1) {
					imageview3.setImageResource(R.drawable.icon_2);
					imageview2.setImageResource(R.drawable.icon_9);
					textview2.setText("Paused.");
					play = 0;
					mp.pause();
				}
			}
		});
		
		textview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// This placeholder text means no file has been loaded; several listeners use the
				// same string comparison as that test.
				if (!textview3.getText().toString().equals("Here will be displayed the file's path")) {
					((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", textview3.getText().toString()));
					textview2.setText("Path copied to Clipboard.");
					imageview2.setImageResource(R.drawable.ic_content_copy_white);
				}
			}
		});
		
		seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar _param1) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar _param1) {
				// Seeks only when the thumb is released; progress is in milliseconds because the
				// max is set to the track duration.
				mp.seekTo(seekbar1.getProgress());
				vibrator.vibrate(100);
			}
		});
		
		liked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					if (!textview3.getText().toString().equals("Here will be displayed the file's path")) {
						// An empty stored value leaves the in-memory list as it is rather than
						// clearing it.
						if (!p.getString("Favorites", "").equals("")) {
							liste = (new Gson()).fromJson(p.getString("Favorites", ""), new TypeToken<ArrayList<String>>(){}.getType());
							SketchwareUtil.showMessage(getApplicationContext(), "Извлечено");
						}
						if (liste.size() > 0) {
							lists = -1;
							final int size = liste.size();
							// Removes the first entry that the current path contains and stops; if
							// nothing matches by the last index, the path is appended. Example:
							// list ["a.mp3","b.mp3"], path "/x/c.mp3": index 0 misses, index 1
							// misses and equals size-1, so the path is added.
							for(int _repeat19 = 0; _repeat19 < size; _repeat19++) {
								lists++;
								// Substring match, so a stored entry that is part of the current
								// path counts as the same track.
								if (textview3.getText().toString().contains(liste.get((int)lists))) {
									liste.remove((int)(lists));
									liked.setImageResource(R.drawable.fav_off);
									SketchwareUtil.showMessage(getApplicationContext(), "Delete");
									break;
								}
								else {
									if (lists == size - 1) {
										liste.add(textview3.getText().toString());
										liked.setImageResource(R.drawable.fav_on);
										SketchwareUtil.showMessage(getApplicationContext(), "Add");
									}
								}
							}
						}
						else {
							// An empty list skips the scan and the path is added directly.
							liste.add(textview3.getText().toString());
							SketchwareUtil.showMessage(getApplicationContext(), textview3.getText().toString());
						}
						// Written with commit so the _like poll reads the new list on its next
						// run.
						p.edit().putString("Favorites", new Gson().toJson(liste)).commit();
					}
				} catch(Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Error");
				}
			}
		});
		
		imageview6.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				textview2.setText("Stop");
				imageview2.setImageResource(R.drawable.icon7_3);
				vibrator.vibrate(100);
				return true;
			}
		});
		
		imageview6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				imageview2.setImageResource(R.drawable.icon7_3);
				textview2.setText("Stopped.");
				// Stop rewinds to 0 and resets the play counter, so the next play tap starts
				// playback.
				play = 0;
				mp.pause();
				mp.seekTo(0);
				imageview3.setImageResource(R.drawable.icon_2);
			}
		});
		
		imageview4.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				textview2.setText("Go backwards 5 secs.");
				imageview2.setImageResource(R.drawable.icon_4);
				vibrator.vibrate(100);
				return true;
			}
		});
		
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Button flash: after 100 ms the pressed drawable is shown, then a second task
				// restores the normal icon 100 ms later; the seek below happens at once, without
				// waiting for either.
				tbut = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageview4.setImageResource(R.drawable.l_action);
								tbut = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageview4.setImageResource(R.drawable.icon_4);
											}
										});
									}
								};
								if (!isDestroyed()) {
									_timer.schedule(tbut, 100);
								}
							}
						});
					}
				};
				_timer.schedule(tbut, 100);
				// Moves back 5000 ms from the current position.
				mp.seekTo(mp.getCurrentPosition() - 5000);
			}
		});
		
		imageview3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				textview2.setText("Play/Pause");
				imageview2.setImageResource(R.drawable.icon_7);
				vibrator.vibrate(100);
				return true;
			}
		});
		
		imageview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (textview3.getText().toString().equals("Here will be displayed the file's path")) {
					textview2.setText("Choose a file to play music.");
					imageview2.setImageResource(R.drawable.ic_info_white);
				}
				else {
					// Each tap advances the counter; 1 starts playback and 2 pauses and resets,
					// giving a toggle.
					play++;
					if (play == 1) {
						mp.start();
						imageview3.setImageResource(R.drawable.icon_3);
						imageview2.setImageResource(R.drawable.icon_7);
						textview2.setText("Playing...");
					}
					if (play == 2) {
						mp.pause();
						imageview2.setImageResource(R.drawable.icon_9);
						imageview3.setImageResource(R.drawable.icon_2);
						textview2.setText("Paused.");
						play = 0;
					}
				}
			}
		});
		
		imageview5.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				textview2.setText("Go forward 5 secs.");
				imageview2.setImageResource(R.drawable.icon_5);
				vibrator.vibrate(100);
				return true;
			}
		});
		
		imageview5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				tbut = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageview5.setImageResource(R.drawable.r_action);
								tbut = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageview5.setImageResource(R.drawable.icon_5);
											}
										});
									}
								};
								if (!isDestroyed()) {
									_timer.schedule(tbut, 100);
								}
							}
						});
					}
				};
				_timer.schedule(tbut, 100);
				mp.seekTo(mp.getCurrentPosition() + 5000);
			}
		});
		
		imageview7.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				textview2.setText("Enable/disable loop");
				imageview2.setImageResource(R.drawable.icon7_2);
				vibrator.vibrate(100);
				return true;
			}
		});
		
		imageview7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Same counter toggle as play, applied to MediaPlayer looping.
				rep++;
				if (rep == 1) {
					imageview7.setImageResource(R.drawable.icon7_1);
					textview2.setText("Loop enabled.");
					imageview2.setImageResource(R.drawable.icon7_2);
					mp.setLooping(true);
				}
				if (rep == 2) {
					imageview7.setImageResource(R.drawable.icon7_2);
					textview2.setText("Loop disabled.");
					imageview2.setImageResource(R.drawable.icon7_2);
					mp.setLooping(false);
					rep = 0;
				}
			}
		});
		
		imageview12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The dialog bar maps directly to the music stream volume index, from 0 to the
				// stream maximum; flag 0 applies each change without showing the system volume
				// panel.
				final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
				View dialogView = getLayoutInflater().inflate(R.layout.dcustom, null);
				dialog.setView(dialogView);
				SeekBar vol = dialogView.findViewById(R.id.seekbar1);
				vol.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
				vol.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});
				dialog.show();
			}
		});
		
		imageview14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					search.setAction(Intent.ACTION_VIEW);
					// The combined query equals a single space only when both artist and title are
					// empty; otherwise that text is used, else the label texts, including their
					// "Artist: " and "Name: " prefixes.
					if (!artist.concat(" ".concat(title)).equals(" ")) {
						search.setData(Uri.parse("https://www.google.by/search?source=hp&ei=laM4XIfTGYrWsAGB-bawAg&q=".concat(artist.concat(" ".concat(title)))));
						SketchwareUtil.showMessage(getApplicationContext(), artist.concat(" ".concat(title)));
					}
					else {
						search.setData(Uri.parse("https://www.google.by/search?source=hp&ei=laM4XIfTGYrWsAGB-bawAg&q=".concat(t_artist.getText().toString().concat(" ".concat(t_name.getText().toString())))));
						SketchwareUtil.showMessage(getApplicationContext(), t_artist.getText().toString().concat(" ".concat(t_name.getText().toString())));
					}
					// Any failure here, such as no app able to open the intent, is caught and
					// ignored.
					startActivity(search);
				} catch(Exception e) {
					
				}
			}
		});
		
		textview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Returns from the equalizer panel to the player panel.
				linear1.setVisibility(View.VISIBLE);
				linear14.setVisibility(View.GONE);
			}
		});
	}
	
	private void initializeLogic() {
		// The interstitial is created only after the ad SDK reports a successful start; a start
		// error just shows a message.
		Chartboost.startWithAppId(getApplicationContext(), "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE", startError -> { 
			if (startError == null) {
				startAb();
			}
			else {
				SketchwareUtil.showMessage(getApplicationContext(), "Error"); }
		});
		getWindow().setNavigationBarColor(0xFF263238);
		// A default player on a bundled sound exists before any file is picked, so the buttons
		// have an mp to act on.
		mp = MediaPlayer.create(getApplicationContext(), R.raw.windows_7_startup_sound_);
		// setupEqualizer binds mEqualizer to this player's audio session, and each newly loaded
		// player gets it anew; _like then starts its repeating check.
		linear14.addView(setupEqualizer()); _eq(); _like();
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void _audiomanage() {
	}
	
	/**
	 * Caches an interstitial and shows it as soon as the load callback fires; the other callbacks
	 * do nothing.
	 */
	private void startAb() {
		ab = new Interstitial("location", new InterstitialCallback() {
			@Override
			public void onAdLoaded(CacheEvent e, CacheError error){
				ab.show();
			}
			@Override
			public void onAdClicked(ClickEvent e, ClickError error){
				
			}
			@Override
			public void onAdDismiss(DismissEvent e){
				
			}
			@Override
			public void onAdRequestedToShow(ShowEvent e){
				
			}
			@Override
			public void onAdShown(ShowEvent e, ShowError error){
				
			}
			@Override
			public void onImpressionRecorded(ImpressionEvent e){
				
			}
		}, null);
		ab.cache();
	}
	/**
	 * Returns the decoded embedded cover art, or null when the file has none; passing null to
	 * setImageBitmap clears the image.
	 */
	private Bitmap getAlbumImage(String filePath) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(filePath);
		byte[] data = retriever.getEmbeddedPicture();
		retriever.release();
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return null;
	}
	
	
	public void _classAlbum() {
	}
	private TimerTask music_loading;
	private TimerTask tim_like;
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		switch (_requestCode) {
			case REQ_CD_AUDIO_PICKER:
			if (_resultCode == Activity.RESULT_OK) {
				ArrayList<String> _filePath = new ArrayList<>();
				if (_data != null) {
					// A multiple selection arrives as ClipData with one URI per item; a single
					// selection arrives in getData.
					if (_data.getClipData() != null) {
						
						for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
							ClipData.Item _item = _data.getClipData().getItemAt(_index);
							_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
						}
					}
					else {
						_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
					}
				}
				try {
					// Only the first chosen file is played; an empty list (for example, null data)
					// makes get(0) throw, which the catch turns into the "Error" message.
					put = _filePath.get(0);
					// A file that cannot be opened ends in the "Error" message and keeps the
					// current player.
					loadPlayer(put);
					seekbar1.setMax(mp.getDuration());
					imageview2.setImageResource(R.drawable.icon_8);
					textview2.setText("The file is ready.");
					textview3.setText(_filePath.get(0));
					// Every 100 ms the seek bar follows the playback position; the end is detected
					// when position equals duration, and "Done." is shown only when looping is
					// off.
					playing = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									seekbar1.setProgress(mp.getCurrentPosition());
									if (mp.getCurrentPosition() == mp.getDuration()) {
										if (mp.isLooping()) {
											
										}
										else {
											textview2.setText("Done.");
											imageview2.setImageResource(R.drawable.icon7_3);
											play = 0;
										}
									}
								} });
						}
					};
					_timer.scheduleAtFixedRate(playing, 0, 100);
					imageview1.setImageBitmap(getAlbumImage(_filePath.get(0)));
					// Any missing metadata key yields null, and concat(null) throws, so the catch
					// runs with the labels set before the failure kept and the name shown as
					// unknown.
					MediaMetadataRetriever retr = new MediaMetadataRetriever();
					retr.setDataSource(_filePath.get(0));
					String album = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
					String artist = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
					String bit_rate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					String date = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
					String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					String title = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
					retr.release();
					t_album.setText("Album: ".concat(album));
					t_artist.setText("Artist: ".concat(artist));
					t_bit.setText(bit_rate.concat(" bits/sec"));
					t_date.setText("Year: ".concat(date));
					t_duration.setText(duration.concat(" ms"));
					t_name.setText("Name: ".concat(title));
				} catch(Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Error");
					t_name.setText("Name: ".concat("unknown"));
				}
			}
			break;
			default:
			break;
		}
	}
	
	
	public void _eq() {
	}
	private Equalizer mEqualizer = null;
	private LinearLayout equ = null;
	private LoudnessEnhancer noise = null;
	
	/**
	 * Makes a new equalizer on the current player's audio session, releasing the previous one,
	 * reuses one container, clearing its bars on later calls, and adds one seek bar per equalizer
	 * band; bar range is 0..(max-min) and a progress p sets level p+min. Example: level range
	 * -1500..1500 gives max 3000, and progress 1500 sets level 0.
	 */
	private LinearLayout setupEqualizer() {
		if (equ == null) {
			equ = new LinearLayout(this);
			equ.setOrientation(LinearLayout.VERTICAL);
		} else {
			equ.removeAllViews();
		}
		
		if (mEqualizer != null) {
			mEqualizer.release();
		}
		mEqualizer = new Equalizer(0, mp.getAudioSessionId());
		mEqualizer.setEnabled(true);
		
		final short minEQLevel = mEqualizer.getBandLevelRange()[0];
		final short maxEQLevel = mEqualizer.getBandLevelRange()[1];
		final short bands = mEqualizer.getNumberOfBands();
		
		// One vertical seek bar row per equalizer band
		for (short i = 0; i < bands; i++) {
			final short band = i;
			mEqualizer.getBandFreqRange(band);
			LinearLayout bandLayout = new LinearLayout(this);
			bandLayout.setOrientation(LinearLayout.VERTICAL);
			
			// Each band bar is 280 px tall with weight 1.
			LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 280);
			barParams.weight = 1;
			
			
			SeekBar bar = new SeekBar(this);
			bar.setLayoutParams(barParams);
			bar.setMax(maxEQLevel - minEQLevel);
			bar.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
			
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mEqualizer.setBandLevel(band, (short) (progress + minEQLevel));
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			
			bandLayout.addView(bar);
			equ.addView(bandLayout);
		}
		
		return equ;
	}
	
	/**
	 * Replaces mp with a player on the given file, keeping the loop setting and remaking the
	 * equalizer on its session; a file that cannot be opened throws and leaves mp as it is.
	 */
	private void loadPlayer(String filePath) throws IOException {
		MediaPlayer loaded = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(filePath)));
		if (loaded == null) throw new IOException("Cannot open " + filePath);
		mp.release();
		mp = loaded;
		mp.setLooping(rep == 1);
		setupEqualizer();
	}
	
	private String bit_rate = "";
	private String album = "";
	private String artist = "";
	private String date = "";
	private String duration = "";
	private String title = "";
	
	// Polls the "p" preference for a track chosen in another screen and plays it
	public void _pollHandOver() {
		// Each run schedules a one-shot 100 ms task that calls _pollHandOver again, which makes a
		// polling loop; t_track always refers to the newest pending task.
		t_track = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!p.getString("p", "").equals("")) {
							imageview3.setImageResource(R.drawable.icon_2);
							imageview2.setImageResource(R.drawable.icon_9);
							textview2.setText("Paused.");
							mp.pause();
							try {
								put = p.getString("p", "");
								// Clearing the hand-off value right after reading it makes each
								// handed-over path play only once.
								p.edit().putString("p", "").commit();
								loadPlayer(put);
								seekbar1.setMax(mp.getDuration());
								imageview2.setImageResource(R.drawable.icon_8);
								textview2.setText("The file is ready.");
								textview3.setText(put);
								playing = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												seekbar1.setProgress(mp.getCurrentPosition());
												if (mp.getCurrentPosition() == mp.getDuration()) {
													if (mp.isLooping()) {
														
													}
													else {
														textview2.setText("Done.");
														imageview2.setImageResource(R.drawable.icon7_3);
														play = 0;
													}
												}
											} });
									}
								};
								_timer.scheduleAtFixedRate(playing, 0, 100);
								imageview1.setImageBitmap(getAlbumImage(put));
								MediaMetadataRetriever retr = new MediaMetadataRetriever();
								retr.setDataSource(put);
								String album = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
								String artist = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
								String bit_rate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
								String date = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
								String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
								String title = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
								retr.release();
								t_album.setText("Album: ".concat(album));
								t_artist.setText("Artist: ".concat(artist));
								t_bit.setText(bit_rate.concat(" bits/sec"));
								t_date.setText("Year: ".concat(date));
								t_duration.setText(duration.concat(" ms"));
								t_name.setText("Name: ".concat(title));
							} catch(Exception e) {
								SketchwareUtil.showMessage(getApplicationContext(), "Error");
								t_name.setText("Name: ".concat("unknown"));
							}
							// Playback is started right after loading, and the play counter and
							// the status line are switched to the playing state.
							mp.start();
							play = 1;
							imageview3.setImageResource(R.drawable.icon_3);
							imageview2.setImageResource(R.drawable.icon_7);
							textview2.setText("Playing...");
						}
						// The loop is rescheduled before the stop check, so cancelling t_track
						// cancels that just-scheduled task and ends the loop; a destroyed screen
						// does not reschedule it.
						if (!isDestroyed()) {
							_pollHandOver();
						}
						if (p.getString("can", "").equals("+")) {
							p.edit().putString("can", "").commit();
							t_track.cancel();
						}
					} });
			}
		};
		_timer.schedule(t_track, 100);
	}
	
	
	// Periodically refreshes the favourite icon for the current track
	public void _like() {
		// Self-rescheduling 100 ms check like _pollHandOver; the test is a substring search in the raw
		// JSON text, so any stored path containing the displayed text turns the icon on.
		tim_like = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (p.getString("Favorites", "").contains(textview3.getText().toString())) {
								liked.setImageResource(R.drawable.fav_on);
							}
							else {
								liked.setImageResource(R.drawable.fav_off);
							}
						} catch(Exception e) {
							
						}
						if (!isDestroyed()) {
							_like();
						}
					} });
			}
		};
		_timer.schedule(tim_like, 100);
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
