/*
 * Shows a list of lawyers parsed from a JSON array passed in the launching intent's "response"
 * extra, with online lawyers placed ahead of offline ones. onCreate reads the extra and starts
 * HTTP_details_CALL, which parses each entry into the parallel temp_ lists off the UI thread.
 * onPostExecute then calls refreshListView, which copies those entries in display order into the
 * lawyer_ lists that the adapter and both click handlers index by row position. Tapping a row
 * opens Call_A_Lawyer_details with "call" false, and tapping the row's call button opens it with
 * "call" true, but only when the lawyer's status is "Y".
 */
package com.evvorix.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.tornelix.MyApplication;
import com.tornelix.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.widget.MenuDrawerManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class State_Selection_Lawyer_list extends MasterMenuActivity {
	/**
	 * The eight lawyer_ lists are parallel: index i of each holds one field of the lawyer shown in
	 * row i, so they must always be filled together and stay the same length.
	 */
	ArrayList<String> lawyer_id = new ArrayList<String>();
	ArrayList<String> lawyer_name = new ArrayList<String>();
	ArrayList<String> lawyer_type_name = new ArrayList<String>();
	ArrayList<String> lawyer_image = new ArrayList<String>();
	ArrayList<String> lawyer_online_status = new ArrayList<String>();
	ArrayList<Float> lawyer_ratting = new ArrayList<Float>();
	ArrayList<String> lawyer_description = new ArrayList<String>();
	ArrayList<String> lawyer_fab_status = new ArrayList<String>();

	String str_lawyer_id;
	/**
	 * One placeholder per row; the adapter uses only its size, and row data comes from the lawyer_
	 * lists.
	 */
	ArrayList<Object> objectArray = new ArrayList<Object>();
	ImageView btn_menu;
	private ListItemsAdapter adapter;
	String token;
	String str_response;
	ListView listview_lawyers;
	ProgressDialog mProgressDialog;

	/**
	 * Static, so it is shared by every instance of this screen; it is reset to zero in onCreate
	 * and raised once per online entry in refreshListView.
	 */
	static int online_count;
	TextView txt_online_lawyer_count;

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();

	}

	LinearLayout linear_favorite_visibility;
	ImageLoader obj_imageLoader;
	String session_id;
	/**
	 * The temp_ lists hold entries in JSON order as parsed; refreshListView reorders them into the
	 * lawyer_ lists.
	 */
	ArrayList<String> temp_lawyer_id = new ArrayList<String>();
	ArrayList<String> temp_lawyer_name = new ArrayList<String>();
	ArrayList<String> temp_lawyer_type_name = new ArrayList<String>();
	ArrayList<String> temp_lawyer_image = new ArrayList<String>();
	ArrayList<String> temp_lawyer_online_status = new ArrayList<String>();
	ArrayList<Float> temp_lawyer_ratting = new ArrayList<Float>();
	ArrayList<String> temp_lawyer_description = new ArrayList<String>();
	ArrayList<String> temp_lawyer_fab_status = new ArrayList<String>();

	ImageButton img_btn_call_now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mMenuDrawer = new MenuDrawerManager(this, 0);

		mMenuDrawer.setContentView(R.layout.client_main_activity);
		mMenuDrawer.setMenuView(R.layout.client_menu_layout);
		obj_imageLoader = new ImageLoader(this);

		online_count = 0;
		// The starting intent must carry a "response" extra holding a JSON array of lawyer
		// objects, which HTTP_details_CALL parses later.
		str_response = getIntent().getExtras().getString("response");
		linear_favorite_visibility = (LinearLayout) findViewById(R.id.linear_fav_icon_name);
		listview_lawyers = (ListView) findViewById(R.id.listView_lawyers);
		txt_online_lawyer_count = (TextView) findViewById(R.id.txt_online_lawyers);

		img_btn_call_now = (ImageButton) findViewById(R.id.imgbtn_call_now);
		img_btn_call_now.setVisibility(View.GONE);
		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_menu.setVisibility(View.GONE);
		// The lists are read at tap time, after refreshListView has reordered them, so the
		// position matches the row the user sees.
		listview_lawyers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				startActivity(new Intent(State_Selection_Lawyer_list.this, Call_A_Lawyer_details.class)
						.putExtra("name", lawyer_name.get(position)).putExtra("practice_area", lawyer_type_name.get(position))
						.putExtra("id", lawyer_id.get(position)).putExtra("profile_pic", lawyer_image.get(position))
						.putExtra("description", lawyer_description.get(position)).putExtra("fab_status", lawyer_fab_status.get(position))
						.putExtra("rattings", lawyer_ratting.get(position)).putExtra("call", false).putExtra("state_call", true)
						.putExtra("online_status", lawyer_online_status.get(position)));
			}
		});
		menuIntialization(this);
		new HTTP_details_CALL().execute();
	}

	private void clear_lawyerList() {
		lawyer_id.clear();
		lawyer_name.clear();
		lawyer_type_name.clear();
		lawyer_image.clear();
		lawyer_online_status.clear();
		lawyer_ratting.clear();
		lawyer_description.clear();
		lawyer_fab_status.clear();
	}

	private void clear_temp_lawyerList() {
		temp_lawyer_id.clear();
		temp_lawyer_name.clear();
		temp_lawyer_type_name.clear();
		temp_lawyer_image.clear();
		temp_lawyer_online_status.clear();
		temp_lawyer_ratting.clear();
		temp_lawyer_description.clear();
		temp_lawyer_fab_status.clear();
	}

	// Lists online lawyers first, then offline ones
	private void refreshListView() {
		clear_lawyerList();
		// Any status other than "N" (case-insensitive) counts as online; for example, statuses [N,
		// Y, y] give the display order [Y, y, N] and an online_count of 2.
		for (int i = 0; i < temp_lawyer_ratting.size(); i++) {

			if (!temp_lawyer_online_status.get(i).equalsIgnoreCase("N")) {
				online_count = online_count + 1;
				lawyer_id.add(temp_lawyer_id.get(i));
				lawyer_image.add(temp_lawyer_image.get(i));
				lawyer_name.add(temp_lawyer_name.get(i));
				lawyer_online_status.add(temp_lawyer_online_status.get(i));
				lawyer_ratting.add(temp_lawyer_ratting.get(i));
				lawyer_type_name.add(temp_lawyer_type_name.get(i));
				lawyer_description.add(temp_lawyer_description.get(i));
				lawyer_fab_status.add(temp_lawyer_fab_status.get(i));
			}
		}
		// The second pass appends the "N" entries, keeping their relative JSON order.
		for (int i = 0; i < temp_lawyer_ratting.size(); i++) {

			if (temp_lawyer_online_status.get(i).equalsIgnoreCase("N")) {
				lawyer_id.add(temp_lawyer_id.get(i));
				lawyer_image.add(temp_lawyer_image.get(i));
				lawyer_name.add(temp_lawyer_name.get(i));
				lawyer_online_status.add(temp_lawyer_online_status.get(i));
				lawyer_ratting.add(temp_lawyer_ratting.get(i));
				lawyer_type_name.add(temp_lawyer_type_name.get(i));
				lawyer_description.add(temp_lawyer_description.get(i));
				lawyer_fab_status.add(temp_lawyer_fab_status.get(i));
			}
		}

		btn_online_count.setText(online_count + " online");
		txt_online_lawyer_count.setText(online_count + " online");
		// With no entries, no adapter is set, so the list keeps whatever it showed before, which
		// is empty on the first load.
		if (lawyer_name.size() > 0) {
			objectArray.clear();
			for (int i = 0; i < lawyer_name.size(); i++) {
				Object obj = new Object();
				objectArray.add(obj);
			}
			// A new adapter is built on each refresh instead of updating the old one.
			adapter = new ListItemsAdapter(objectArray, 1);
			listview_lawyers.setAdapter(adapter);
		}
	}

	public class ViewHolder {
		TextView tv_lawyer_name;
		TextView tv_type_name;
		ImageView img_lawyer;
		RatingBar rate_lawyer;
		Button btn_call_lawyer;
	}

	/**
	 * The item list only supplies the row count; getView reads every field from the lawyer_ lists
	 * by position.
	 */
	public class ListItemsAdapter extends ArrayAdapter<Object> {
		ViewHolder holder;

		public ListItemsAdapter(List<Object> items, int x) {
			super(State_Selection_Lawyer_list.this, android.R.layout.simple_list_item_1, items);

		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			holder = new ViewHolder();

			LayoutInflater inflater = getLayoutInflater();

			// A row view is inflated only when none is recycled, and its ViewHolder is stored in
			// the tag so that reused views skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lawyers_list_custom, null);
				holder.tv_lawyer_name = (TextView) convertView.findViewById(R.id.txt_lawyer_name);
				holder.tv_type_name = (TextView) convertView.findViewById(R.id.txt_specialization);
				holder.rate_lawyer = (RatingBar) convertView.findViewById(R.id.ratingBar1);
				holder.img_lawyer = (ImageView) convertView.findViewById(R.id.image_lawyer);
				holder.btn_call_lawyer = (Button) convertView.findViewById(R.id.btn_call_lawyer);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_lawyer_name.setText(lawyer_name.get(position));
			holder.tv_type_name.setText(lawyer_type_name.get(position));
			holder.rate_lawyer.setRating(lawyer_ratting.get(position));
			// This uses the same rule as refreshListView: only "N" gets the offline look, and
			// every other status gets the online one.
			if (lawyer_online_status.get(position).equalsIgnoreCase("N")) {
				holder.btn_call_lawyer.setBackgroundResource(R.drawable.btn_offline);
			} else {
				holder.btn_call_lawyer.setBackgroundResource(R.drawable.btn_online);
			}

			holder.img_lawyer.setTag(lawyer_image.get(position));
			obj_imageLoader.DisplayImage(lawyer_image.get(position), State_Selection_Lawyer_list.this, holder.img_lawyer, density);
			// The listener is set on every bind, so a recycled button always refers to the
			// position it currently shows.
			holder.btn_call_lawyer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only a "Y" status starts a call, so a status that is neither "N" nor "Y"
					// shows the online button, but tapping it does nothing.
					if (lawyer_online_status.get(position).equalsIgnoreCase("Y")) {
						startActivity(new Intent(State_Selection_Lawyer_list.this, Call_A_Lawyer_details.class)
								.putExtra("name", lawyer_name.get(position)).putExtra("practice_area", lawyer_type_name.get(position))
								.putExtra("id", lawyer_id.get(position)).putExtra("profile_pic", lawyer_image.get(position))
								.putExtra("description", lawyer_description.get(position)).putExtra("fab_status", lawyer_fab_status.get(position))
								.putExtra("rattings", lawyer_ratting.get(position)).putExtra("call", true).putExtra("state_call", true)
								.putExtra("online_status", lawyer_online_status.get(position)));

					}
				}
			});

			return convertView;

		}
	}

	/**
	 * Parses str_response on a worker thread; no network request is made. onPreExecute clears the
	 * temp lists first, and onPostExecute dismisses the dialog and builds the list.
	 */
	private class HTTP_details_CALL extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONArray jarray = new JSONArray(str_response);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);
					temp_lawyer_id.add(jobj.getString("lawyer_id"));
					temp_lawyer_name.add(jobj.getString("name"));
					// The image URL is the image_url resource, followed by "uploads/normal/" and
					// the entry's file name.
					temp_lawyer_image.add(getResources().getString(R.string.image_url) + "uploads/normal/"
							+ jobj.getString("lawyer_image_normal"));
					temp_lawyer_type_name.add(jobj.getString("type_name"));
					temp_lawyer_online_status.add(jobj.getString("online_status"));
					temp_lawyer_description.add(jobj.getString("description"));
					temp_lawyer_fab_status.add(jobj.getString("fab_status"));
					String str_rate = jobj.getString("rate");
					// A rate that is not a number is stored as 0, so one bad rating does not stop
					// the parse; a missing "rate" key, however, throws to the outer catch.
					try {

						float rate = Float.parseFloat(str_rate);
						temp_lawyer_ratting.add(rate);

					} catch (Exception e) {
						float rate = 0;
						temp_lawyer_ratting.add(rate);
					}
				}

			} catch (Exception e) {
				// Parsing stops at the first failing entry; entries parsed in full are kept and
				// shown, as refreshListView counts temp_lawyer_ratting, which each entry fills last.
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog shown in onPreExecute is closed before the list is rebuilt on the UI
			// thread.
			mProgressDialog.dismiss();
			refreshListView();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(State_Selection_Lawyer_list.this, "", "Loading. . .");
			// The temp lists are cleared on the UI thread before doInBackground fills them, so
			// entries from an earlier run are not kept.
			clear_temp_lawyerList();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

}
