/*
 * Lets the user pick a state from a list fetched from the server, then opens
 * User_Select_Practice_Area with that state's "state_id". onCreate sets up the menu drawer, the
 * list click handler and the menu button, then starts HTTP_CALL_All_States. That task clears the
 * parallel state_id and state_name lists on the UI thread and fills them from a GET request on a
 * worker thread. Its onPostExecute closes the loading dialog and builds the adapter, whose rows
 * read state_name by position while taps read state_id at the same index.
 */
package com.evvorix.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelix.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.widget.MenuDrawerManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class State_Selection_activity extends MasterMenuActivity {
	ListView list_select_state;
	ProgressDialog mProgressDialog;
	ImageView btn_menu;
	/**
	 * state_id and state_name are parallel lists: index i of each describes the state shown in row
	 * i.
	 */
	ArrayList<String> state_id = new ArrayList<String>();
	ArrayList<String> state_name = new ArrayList<String>();
	ArrayList<Object> objectArray = new ArrayList<Object>();
	private ListItemsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMenuDrawer = new MenuDrawerManager(this, 0);

		mMenuDrawer.setContentView(R.layout.user_state_selection);
		mMenuDrawer.setMenuView(R.layout.client_menu_layout);

		list_select_state = (ListView) findViewById(R.id.list_select_practice_area);

		list_select_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read at the tapped position, so it must line up with the state_name
				// shown in that row.
				startActivity(new Intent(State_Selection_activity.this, User_Select_Practice_Area.class).putExtra("state_id", state_id.get(position)));
			}
		});

		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mMenuDrawer.toggleMenu();

			}
		});

		menuIntialization(this);

		HTTP_Get_Online_Lawyer_Count();
		new HTTP_CALL_All_States().execute();

	}

	private void refreshListView() {

		// When no states were loaded, for example after a failed request, no adapter is set and
		// the list stays empty.
		if (state_id.size() > 0) {
			objectArray.clear();
			for (int i = 0; i < state_id.size(); i++) {
				Object obj = new Object();
				objectArray.add(obj);

			}
			adapter = new ListItemsAdapter(objectArray, 1);
			list_select_state.setAdapter(adapter);
		}
	}

	public class ViewHolder {
		TextView tv_type_name;
		ImageView image_plus_btn;
	}

	public class ListItemsAdapter extends ArrayAdapter<Object> {
		ViewHolder holder;

		public ListItemsAdapter(List<Object> items, int x) {
			super(State_Selection_activity.this, android.R.layout.simple_list_item_1, items);

		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			holder = new ViewHolder();

			LayoutInflater inflater = getLayoutInflater();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_practice_area_custom_list, null);
				holder.tv_type_name = (TextView) convertView.findViewById(R.id.textView1);
				holder.image_plus_btn = (ImageView) convertView.findViewById(R.id.imageView1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row layout has an image view, which is hidden here so that only the state name
			// shows.
			holder.image_plus_btn.setVisibility(View.GONE);
			holder.tv_type_name.setText(state_name.get(position));

			return convertView;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a dialog left to a destroyed screen cannot be dismissed later
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	private class HTTP_CALL_All_States extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// The request URL is the App_url resource followed by "all_states.php/", and the
				// response is expected to be a JSON array.
				String url = getResources().getString(R.string.App_url) + "all_states.php/";
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				HttpEntity http_entity = response.getEntity();
				String str_response = EntityUtils.toString(http_entity);
				JSONArray jarray = new JSONArray(str_response);
				// Each object is read for "state_id" and "state_name". Any exception from the
				// request or the parsing ends the work and is printed, and onPostExecute still
				// runs with whatever was added.
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);
					state_id.add(jobj.getString("state_id"));
					state_name.add(jobj.getString("state_name"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			refreshListView();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(State_Selection_activity.this, "", "Loading. . .");
			// Both lists are cleared before the background fill so that a rerun does not append to
			// earlier results.
			state_id.clear();
			state_name.clear();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
