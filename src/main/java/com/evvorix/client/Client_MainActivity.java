/*
 * Shows a list of lawyers loaded from the server: a filtered list with a call-now button when
 * launched with calling_class "call_lawyer", and otherwise a favorites list. onCreate reads saved
 * filter values from the default shared preferences, wires the buttons and starts
 * HTTP_details_CALL. That task's onPreExecute clears the temp_* lists, doInBackground fills them
 * from a JSON array, and onPostExecute hands them to refreshListView. refreshListView copies them
 * into the parallel lawyer_* lists, non-offline lawyers first, and ListItemsAdapter and the click
 * handlers read those lists by list position. Each way of choosing a lawyer finishes this screen
 * and opens Call_A_Lawyer_details with that lawyer's fields as extras.
 */
package com.evvorix.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tornelix.ImageLoader;
import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.simonvt.widget.MenuDrawerManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Client_MainActivity extends MasterMenuActivity {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	static Activity client_mainActivity;
	static String calling_class;
	TextView txt_online_lawyer_count, txt_filter_text;
	/**
	 * Static counter reset to 0 in onCreate and incremented by refreshListView once per lawyer
	 * whose status is not "N".
	 */
	static int online_count;
	/**
	 * The lawyer_* lists are parallel and hold the lawyers in display order, so index i in every
	 * list describes the same lawyer and matches the ListView position i.
	 */
	ArrayList<String> lawyer_id = new ArrayList<String>();
	ArrayList<String> lawyer_name = new ArrayList<String>();
	ArrayList<String> lawyer_type_name = new ArrayList<String>();
	ArrayList<String> lawyer_image = new ArrayList<String>();
	ArrayList<String> lawyer_online_status = new ArrayList<String>();
	ArrayList<Float> lawyer_ratting = new ArrayList<Float>();
	ArrayList<String> lawyer_description = new ArrayList<String>();
	ArrayList<String> lawyer_fab_status = new ArrayList<String>();
	ArrayList<String> lawyer_states = new ArrayList<String>();
	ArrayList<String> lawyer_states_abbreviation = new ArrayList<String>();
	ArrayList<Integer> rating_user_count = new ArrayList<Integer>();
	/**
	 * The temp_* lists receive lawyers in server order while parsing, and the call-now handler
	 * also reuses them as scratch space, clearing them first.
	 */
	ArrayList<String> temp_lawyer_id = new ArrayList<String>();
	ArrayList<String> temp_lawyer_name = new ArrayList<String>();
	ArrayList<String> temp_lawyer_type_name = new ArrayList<String>();
	ArrayList<String> temp_lawyer_image = new ArrayList<String>();
	ArrayList<String> temp_lawyer_online_status = new ArrayList<String>();
	ArrayList<Float> temp_lawyer_ratting = new ArrayList<Float>();
	ArrayList<String> temp_lawyer_description = new ArrayList<String>();
	ArrayList<String> temp_lawyer_fab_status = new ArrayList<String>();
	ArrayList<String> temp_lawyer_states = new ArrayList<String>();
	ArrayList<String> temp_lawyer_states_abbreviation = new ArrayList<String>();
	ArrayList<Integer> temp_rating_user_count = new ArrayList<Integer>();

	ImageLoader obj_imageLoader;
	/**
	 * True while this screen is resumed and after a load finishes; false while paused or while the
	 * fetch is running.
	 */
	public static boolean Client_MainActivity_flag;
	SharedPreferences shared_preference;
	/**
	 * Placeholder objects that only give the adapter its item count; the row data comes from the
	 * lawyer_* lists.
	 */
	ArrayList<Object> objectArray = new ArrayList<Object>();
	String str_type_name, type_id, str_state_name, state_id;
	ProgressDialog mProgressDialog;
	ImageView btn_menu, btn_filter;
	private ListItemsAdapter adapter;
	ListView listview_lawyers;
	String url, str_lawyer_id;
	ImageButton img_btn_call_now;
	boolean flag_filter_dialog_show;
	String session_id;
	LinearLayout linear_favorite_visibility;
	String payment_strp_url, token;

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
		Client_MainActivity_flag = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();
		Client_MainActivity_flag = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mMenuDrawer = new MenuDrawerManager(this, 0);
		mMenuDrawer.setContentView(R.layout.client_main_activity);
		mMenuDrawer.setMenuView(R.layout.client_menu_layout);
		client_mainActivity = this;
		shared_preference = PreferenceManager.getDefaultSharedPreferences(this);
		payment_strp_url = shared_preference.getString("payment_url", "");
		// With no saved filter, "0" is sent as state_id and type_id in the lawyer_list request.
		state_id = shared_preference.getString("state_id", "0");
		type_id = shared_preference.getString("type_id", "0");
		str_state_name = shared_preference.getString("state_name",
				"Select State");
		str_type_name = shared_preference.getString("type_name_aria",
				"Select Practice Area");
		obj_imageLoader = new ImageLoader(this);
		online_count = 0;
		// The launching intent is expected to carry extras; calling_class "call_lawyer" selects
		// list mode, and any other value selects favorites mode.
		calling_class = getIntent().getExtras().getString("calling_class");
		flag_filter_dialog_show = getIntent().getExtras().getBoolean(
				"filter_dialog");
		linear_favorite_visibility = (LinearLayout) findViewById(R.id.linear_fav_icon_name);
		listview_lawyers = (ListView) findViewById(R.id.listView_lawyers);
		txt_online_lawyer_count = (TextView) findViewById(R.id.txt_online_lawyers);
		txt_filter_text = (TextView) findViewById(R.id.txt_filter_text);
		btn_filter = (ImageView) findViewById(R.id.btn_filter);
		btn_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Client_MainActivity.this,
						Filter_Screen.class));
			}
		});
		img_btn_call_now = (ImageButton) findViewById(R.id.imgbtn_call_now);
		img_btn_call_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// collect the lawyers that are not offline and call a random one
				clear_temp_lawyerList();
				// Candidates come from the display lists, so they follow display order. States
				// abbreviations and rating counts are not copied because the details screen is not
				// given them.
				for (int i = 0; i < lawyer_id.size(); i++) {
					// Any status other than "N" qualifies, so call-now can pick a lawyer whose own
					// row button would not react, since that button requires "Y".
					if (!lawyer_online_status.get(i).equalsIgnoreCase("N")) {
						temp_lawyer_id.add(lawyer_id.get(i));
						temp_lawyer_image.add(lawyer_image.get(i));
						temp_lawyer_name.add(lawyer_name.get(i));
						temp_lawyer_online_status.add(lawyer_online_status
								.get(i));
						temp_lawyer_ratting.add(lawyer_ratting.get(i));
						temp_lawyer_type_name.add(lawyer_type_name.get(i));
						temp_lawyer_description
								.add(lawyer_description.get(i));
						temp_lawyer_fab_status.add(lawyer_fab_status.get(i));
						temp_lawyer_states.add(lawyer_states.get(i));
					}
				}

				int size = temp_lawyer_id.size();
				// With no non-offline lawyers, the tap does nothing.
				if (size > 0) {
					Random randomGenerator = new Random();
						// nextInt(size) yields 0 to size-1; with 3 candidates the index is 0, 1 or
						// 2.
						int randomInt = randomGenerator.nextInt(size);
						// Finishing first means this list is not left under the details screen;
						// returning to it needs a new launch, which fetches again.
						finish();
						startActivity(new Intent(Client_MainActivity.this,
								Call_A_Lawyer_details.class)
								.putExtra("name",
										temp_lawyer_name.get(randomInt))
								.putExtra("practice_area",
										temp_lawyer_type_name.get(randomInt))
								.putExtra("id", temp_lawyer_id.get(randomInt))
								.putExtra("profile_pic",
										temp_lawyer_image.get(randomInt))
								.putExtra("description",
										temp_lawyer_description.get(randomInt))
								.putExtra("fab_status",
										temp_lawyer_fab_status.get(randomInt))
								.putExtra("rattings",
										temp_lawyer_ratting.get(randomInt))
								.putExtra("call", true)
								.putExtra("state_call", false)
								.putExtra("online_status",
										temp_lawyer_online_status
												.get(randomInt))
								.putExtra("states",
										temp_lawyer_states.get(randomInt)));

				}
			}
		});
		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});
		listview_lawyers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A row tap opens the details with call set to false; only the call-now and row
				// call buttons pass true.
				finish();
				startActivity(new Intent(Client_MainActivity.this,
						Call_A_Lawyer_details.class)
						.putExtra("name", lawyer_name.get(position))
						.putExtra("practice_area",
								lawyer_type_name.get(position))
						.putExtra("id", lawyer_id.get(position))
						.putExtra("profile_pic", lawyer_image.get(position))
						.putExtra("description", lawyer_description.get(position))
						.putExtra("fab_status", lawyer_fab_status.get(position))
						.putExtra("rattings", lawyer_ratting.get(position))
						.putExtra("call", false)
						.putExtra("state_call", false)
						.putExtra("online_status", lawyer_online_status.get(position))
						.putExtra("states",lawyer_states.get(position)));

			}
		});
		// Builds the filter caption from the saved names, skipping the placeholder and "All"
		// values. For example, state "Texas" with type "All" shows just "Texas", and both
		// placeholders hide the caption.
		if (calling_class.equalsIgnoreCase("call_lawyer")) {
			img_btn_call_now.setVisibility(View.VISIBLE);
			txt_online_lawyer_count.setVisibility(View.VISIBLE);
			linear_favorite_visibility.setVisibility(View.GONE);
			if ((!str_state_name.equals("Select State") && !str_state_name
					.equals("All"))
					&& (!str_type_name.equals("Select Practice Area") && !str_type_name
							.equals("All"))) {
				txt_filter_text.setVisibility(View.VISIBLE);
				txt_filter_text.setText(str_state_name + ", " + str_type_name);
			} else if (!str_state_name.equals("Select State")
					&& !str_state_name.equals("All")) {
				txt_filter_text.setVisibility(View.VISIBLE);
				txt_filter_text.setText(str_state_name);
			} else if (!str_type_name.equals("Select Practice Area")
					&& !str_type_name.equals("All")) {
				txt_filter_text.setVisibility(View.VISIBLE);
				txt_filter_text.setText(str_type_name);
			} else {
				txt_filter_text.setVisibility(View.GONE);
			}
			
		} else {
			img_btn_call_now.setVisibility(View.GONE);
			txt_online_lawyer_count.setVisibility(View.GONE);
			linear_favorite_visibility.setVisibility(View.VISIBLE);
			txt_filter_text.setVisibility(View.GONE);
		}
		menuIntialization(this);
		// btn_online_count is inherited. In call mode the count is shown in
		// txt_online_lawyer_count instead, so this button is hidden and the filter button shown;
		// favorites mode does the reverse.
		if (calling_class.equalsIgnoreCase("call_lawyer")) {
			btn_filter.setVisibility(View.VISIBLE);
			btn_online_count.setVisibility(View.INVISIBLE);
		} else {
			btn_filter.setVisibility(View.INVISIBLE);
			btn_online_count.setVisibility(View.VISIBLE);
		}
		// The list is fetched once per creation; onResume does not fetch it again.
		new HTTP_details_CALL().execute();

	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		TextView tv_lawyer_name, tv_type_name, txt_states, txt_rate_users;
		Button btn_call_lawyer;
		ImageView img_lawyer;
		RatingBar rate_lawyer;
	}

	/**
	 * Empties every display list before refreshListView rebuilds them.
	 */
	private void clear_lawyerList() {
		lawyer_id.clear();
		lawyer_name.clear();
		lawyer_type_name.clear();
		lawyer_image.clear();
		lawyer_online_status.clear();
		lawyer_ratting.clear();
		lawyer_description.clear();
		lawyer_fab_status.clear();
		lawyer_states.clear();
		lawyer_states_abbreviation.clear();
		rating_user_count.clear();

	}

	/**
	 * Empties the temp_* lists, which both the fetch and the call-now scan fill from scratch.
	 */
	private void clear_temp_lawyerList() {
		temp_lawyer_id.clear();
		temp_lawyer_name.clear();
		temp_lawyer_type_name.clear();
		temp_lawyer_image.clear();
		temp_lawyer_online_status.clear();
		temp_lawyer_ratting.clear();
		temp_lawyer_description.clear();
		temp_lawyer_fab_status.clear();
		temp_lawyer_states.clear();
		temp_lawyer_states_abbreviation.clear();
		temp_rating_user_count.clear();
	}

	/**
	 * Backed by objectArray placeholders; getView ignores the item and reads the lawyer_* lists at
	 * the same position.
	 */
	public class ListItemsAdapter extends ArrayAdapter<Object> {
		ViewHolder holder;

		public ListItemsAdapter(List<Object> items, int x) {
			super(Client_MainActivity.this,
					android.R.layout.simple_list_item_1, items);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh holder is filled for a new row; for a recycled row it is replaced by the one
			// stored in the view's tag.
			holder = new ViewHolder();
			LayoutInflater inflater = getLayoutInflater();

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.lawyers_list_custom,
						null);
				holder.tv_lawyer_name = (TextView) convertView
						.findViewById(R.id.txt_lawyer_name);
				holder.tv_type_name = (TextView) convertView
						.findViewById(R.id.txt_specialization);

				holder.rate_lawyer = (RatingBar) convertView
						.findViewById(R.id.ratingBar1);
				holder.img_lawyer = (ImageView) convertView
						.findViewById(R.id.image_lawyer);

				holder.btn_call_lawyer = (Button) convertView
						.findViewById(R.id.btn_call_lawyer);
				holder.txt_states = (TextView) convertView
						.findViewById(R.id.txt_states);
				holder.txt_rate_users = (TextView) convertView
						.findViewById(R.id.txt_rate_user);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_lawyer_name.setText(lawyer_name.get(position));
			holder.tv_type_name.setText(lawyer_type_name.get(position));
			holder.rate_lawyer.setRating(lawyer_ratting.get(position));
			// Chooses the plural only above one: 3 gives "(3 ratings)", while 1 and 0 give "(1
			// rating)" and "(0 rating)".
			if (rating_user_count.get(position) > 1) {
				holder.txt_rate_users.setText("("
						+ rating_user_count.get(position) + " ratings" + ")");
			} else {
				holder.txt_rate_users.setText("("
						+ rating_user_count.get(position) + " rating" + ")");
			}
			// "N" shows the offline drawable, "Y" the online one, and any other status the busy
			// one.
			if (lawyer_online_status.get(position).equalsIgnoreCase("N")) {
				holder.btn_call_lawyer
						.setBackgroundResource(R.drawable.btn_offline);
			} else {
				if (lawyer_online_status.get(position).equalsIgnoreCase("Y")) {
					holder.btn_call_lawyer
							.setBackgroundResource(R.drawable.btn_online);
				} else {
					holder.btn_call_lawyer
							.setBackgroundResource(R.drawable.btn_busy);
				}
			}

			// Tags the image view with the URL that DisplayImage is asked to load for this row.
			holder.img_lawyer.setTag(lawyer_image.get(position));
			obj_imageLoader.DisplayImage(lawyer_image.get(position),
					Client_MainActivity.this, holder.img_lawyer, density);

			// Shows the comma-joined abbreviations, or "not available" when the server's list
			// could not be parsed.
			String str_states = lawyer_states_abbreviation.get(position);
			holder.txt_states.setText(str_states);

			holder.btn_call_lawyer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a lawyer with status exactly "Y" (ignoring case) can be called from the
					// row button; other taps on it are ignored.
					if (lawyer_online_status.get(position).equalsIgnoreCase(
							"Y")) {
						finish();
						startActivity(new Intent(Client_MainActivity.this,
								Call_A_Lawyer_details.class)
								.putExtra("name", lawyer_name.get(position))
								.putExtra("practice_area",
										lawyer_type_name.get(position))
								.putExtra("id", lawyer_id.get(position))
								.putExtra("profile_pic",
										lawyer_image.get(position))
								.putExtra("description",
										lawyer_description.get(position))
								.putExtra("fab_status",
										lawyer_fab_status.get(position))
								.putExtra("rattings",
										lawyer_ratting.get(position))
								.putExtra("call", true)
								.putExtra("state_call", false)
								.putExtra("online_status",
										lawyer_online_status.get(position))
								.putExtra("states",
										lawyer_states.get(position)));
					}

				}
			});
			return convertView;
		}
	}

	// Lists lawyers that are not offline first, then the offline ones.
	private void refreshListView() {
		clear_lawyerList();
		// Loops over the abbreviations list. Because it is filled last per entry, it counts only
		// fully parsed lawyers, so every other temp list has at least that many items.
		for (int i = 0; i < temp_lawyer_states_abbreviation.size(); i++) {
			if (!temp_lawyer_online_status.get(i).equalsIgnoreCase("N")) {
				online_count++;
				lawyer_id.add(temp_lawyer_id.get(i));
				lawyer_image.add(temp_lawyer_image.get(i));
				lawyer_name.add(temp_lawyer_name.get(i));
				lawyer_online_status.add(temp_lawyer_online_status.get(i));
				lawyer_ratting.add(temp_lawyer_ratting.get(i));
				lawyer_type_name.add(temp_lawyer_type_name.get(i));
				lawyer_description.add(temp_lawyer_description.get(i));
				lawyer_fab_status.add(temp_lawyer_fab_status.get(i));
				lawyer_states.add(temp_lawyer_states.get(i));
				lawyer_states_abbreviation.add(temp_lawyer_states_abbreviation
						.get(i));
				rating_user_count.add(temp_rating_user_count.get(i));
			}
		}
		// The second pass appends the offline lawyers. For example, statuses N, Y, X give the
		// display order Y, X, N and an online count of 2.
		for (int i = 0; i < temp_lawyer_states_abbreviation.size(); i++) {
			if (temp_lawyer_online_status.get(i).equalsIgnoreCase("N")) {
				lawyer_id.add(temp_lawyer_id.get(i));
				lawyer_image.add(temp_lawyer_image.get(i));
				lawyer_name.add(temp_lawyer_name.get(i));
				lawyer_online_status.add(temp_lawyer_online_status.get(i));
				lawyer_ratting.add(temp_lawyer_ratting.get(i));
				lawyer_type_name.add(temp_lawyer_type_name.get(i));
				lawyer_description.add(temp_lawyer_description.get(i));
				lawyer_fab_status.add(temp_lawyer_fab_status.get(i));
				lawyer_states.add(temp_lawyer_states.get(i));
				lawyer_states_abbreviation.add(temp_lawyer_states_abbreviation
						.get(i));
				rating_user_count.add(temp_rating_user_count.get(i));
			}
		}

		// Both count views get the same text; only the one matching the current mode is visible.
		btn_online_count.setText(String.valueOf(online_count) + " online");
		txt_online_lawyer_count.setText(String.valueOf(online_count)
				+ " online");
		// With an empty result, no adapter is attached, so the list stays blank.
		if (lawyer_name.size() > 0) {
			objectArray.clear();
			for (int i = 0; i < lawyer_name.size(); i++) {
				Object obj = new Object();
				objectArray.add(obj);
			}
			adapter = new ListItemsAdapter(objectArray, 1);
			listview_lawyers.setAdapter(adapter);

		}
	}

	private class HTTP_details_CALL extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			try {
				// Call mode requests lawyer_list filtered by the saved type and state ids;
				// favorites mode requests fab_list for the current user only.
				if (calling_class.equalsIgnoreCase("call_lawyer")) {
					url = getResources().getString(R.string.App_url)
							+ "lawyer_list.php/?userid=" + MainActivity._id
							+ "&type_id=" + type_id + "&state_id=" + state_id;
				} else {
					url = getResources().getString(R.string.App_url)
							+ "fab_list.php/?userid=" + MainActivity._id;
				}
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpresponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpresponse.getEntity();
				data = EntityUtils.toString(httpEntity);
				JSONArray jarray = new JSONArray(data);
				// a malformed entry stops parsing of the remaining ones; refreshListView counts
				// the entries that reach temp_lawyer_states_abbreviation, filled last
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);
					temp_lawyer_id.add(jobj.getString("lawyer_id"));
					temp_lawyer_name.add(jobj.getString("name"));
					// Stores a full image URL built from the image_url resource, the
					// uploads/normal/ folder and the server's file name.
					temp_lawyer_image.add(getResources().getString(
							R.string.image_url)
							+ "uploads/normal/"
							+ jobj.getString("lawyer_image_normal"));
					temp_lawyer_type_name.add(jobj.getString("type_name"));
					temp_lawyer_online_status.add(jobj
							.getString("online_status"));

					temp_lawyer_description.add(jobj
							.getString("description"));
					temp_lawyer_fab_status.add(jobj
							.getString("fab_status"));
					// A non-numeric rating_count throws and stops the parse at this entry, as
					// described above.
					temp_rating_user_count.add(jobj.getInt("rating_count"));
					String str_rate = jobj.getString("rate");
					// An unparsable rate becomes 0 stars instead of stopping the parse.
					try {
						temp_lawyer_ratting.add(Float.parseFloat(str_rate));
					} catch (Exception e) {
						temp_lawyer_ratting.add((float) 0);
					}
					String t_states = "";
					try {
						// state_name holds a JSON array encoded as a string. Its items are joined
						// with commas and no spaces, so ["Texas","Ohio"] becomes "Texas,Ohio"; any
						// failure stores "no states".
						JSONArray jarray2 = new JSONArray(
								jobj.getString("state_name"));
						for (int j = 0; j < jarray2.length(); j++) {
							t_states = t_states
									+ jarray2.getString(j);
							if (j < jarray2.length() - 1) {
								t_states = t_states + ",";
							}
						}
						temp_lawyer_states.add(t_states);

					} catch (Exception e) {
						e.printStackTrace();
						temp_lawyer_states.add("no states");
					}
					String t_states_abbr = "";
					try {
						// Same joining for the abbreviations, with "not available" on failure.
						// This add runs last for each entry, which is what refreshListView's count
						// relies on.
						JSONArray jarray3 = new JSONArray(
								jobj.getString("abbreviation"));
						for (int j = 0; j < jarray3.length(); j++) {
							t_states_abbr = t_states_abbr
									+ jarray3.getString(j);
							if (j < jarray3.length() - 1) {
								t_states_abbr = t_states_abbr + ",";
							}
						}
						temp_lawyer_states_abbreviation.add(t_states_abbr);
					} catch (Exception e) {
						e.printStackTrace();
						temp_lawyer_states_abbreviation.add("not available");
					}

				}
			} catch (Exception e) {
				// Network and JSON errors are only logged, so onPostExecute still runs and shows
				// whatever entries were parsed before the failure.
				e.printStackTrace();
			}
			// The result string is not used; the data reaches the UI through the temp_* fields.
			return "";
		}

		@Override
		protected void onPreExecute() {
			// A blocking dialog covers the screen until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(Client_MainActivity.this,
					"", "Loading. . .");
			// Clearing here on the UI thread, before doInBackground starts, keeps entries from any
			// earlier load out of this one.
			clear_temp_lawyerList();
			Client_MainActivity_flag = false;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			Client_MainActivity_flag = true;
			// Runs on the UI thread, so the display lists and adapter change only after parsing
			// has finished.
			refreshListView();
			// A non-empty payment_url preference triggers the inherited payment call after each
			// list load.
			if (!payment_strp_url.equals("")) {
				HTTP_Payment_Strp_Call(Client_MainActivity.this);
			}
			// When launched with filter_dialog true, the filter screen opens on top of the list
			// right after it loads.
			if (flag_filter_dialog_show) {
				startActivity(new Intent(Client_MainActivity.this,
						Filter_Screen.class));
			}
		}
	}

}
