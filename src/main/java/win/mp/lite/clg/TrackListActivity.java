/*
 * Builds the track list once in onCreate: _scan walks the external storage tree depth first and
 * fills liste before the adapter wraps it, so the list shows the matches found at start and
 * nothing added later. A tap passes the path at that row to FavouriteActivity._handOver, which
 * stores it for MainActivity and finishes this screen.
 */
package win.mp.lite.clg;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the audio files under the external storage directory and its folders; choosing one hands
 * it back to MainActivity the way FavouriteActivity does.
 */
public class TrackListActivity extends AppCompatActivity {
	
	private ListView listview1;
	private ArrayList<String> liste = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.track_list);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		listview1 = findViewById(R.id.listview1);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				FavouriteActivity._handOver(TrackListActivity.this, liste.get(_param3));
			}
		});
	}
	
	private void initializeLogic() {
		_scan(Environment.getExternalStorageDirectory());
		listview1.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, liste));
	}
	
	private void _scan(File _dir) {
		File[] _files = _dir.listFiles();
		// listFiles gives null for a folder it cannot read; returning here skips that branch
		// instead of failing the whole scan.
		if (_files == null) return;
		for (File _file : _files) {
			if (_file.isDirectory()) {
				_scan(_file);
			}
			else if (_file.getName().toLowerCase().matches(".*\\.(mp3|wav|ogg|m4a|flac|aac)")) {
				liste.add(_file.getAbsolutePath());
			}
		}
	}
}
