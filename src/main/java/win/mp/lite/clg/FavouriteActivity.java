package win.mp.lite.clg;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists the favourite paths that MainActivity keeps under "Favorites"; choosing one hands it back
 * to MainActivity's _pollHandOver poll and closes the screen.
 */
public class FavouriteActivity extends AppCompatActivity {
	
	private ListView listview1;
	private SharedPreferences p;
	private ArrayList<String> liste = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.favourite);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		listview1 = findViewById(R.id.listview1);
		p = getSharedPreferences("p", Activity.MODE_PRIVATE);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				_handOver(FavouriteActivity.this, liste.get(_param3));
			}
		});
	}
	
	private void initializeLogic() {
		if (!p.getString("Favorites", "").equals("")) {
			liste = (new Gson()).fromJson(p.getString("Favorites", ""), new TypeToken<ArrayList<String>>(){}.getType());
		}
		listview1.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, liste));
	}
	
	/**
	 * Leaves the path under "p" and the stop flag "+" under "can" in one commit, so that
	 * MainActivity's _pollHandOver poll plays it once and stops, then closes the screen.
	 */
	static void _handOver(Activity _activity, String _path) {
		_activity.getSharedPreferences("p", Activity.MODE_PRIVATE).edit().putString("p", _path).putString("can", "+").commit();
		_activity.finish();
	}
}
