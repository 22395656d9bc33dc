/*
 * Shows a filter dialog over this activity where the user picks a state and a practice area, then
 * saves the picks and restarts the main client screen. Each choice list is fetched from the server
 * the first time its button is tapped, by an AsyncTask that fills a pair of parallel id/name lists
 * and then opens the list picker. A pick only updates the in-memory str_* fields. Done writes them
 * to the default SharedPreferences, and Close drops them.
 */
package com.evvorix.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.tornelix.R;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Filter_Screen extends Activity{
	
	Dialog dialog;
	Button btn_select_state, btn_practise_area;
	
	/**
	 * Parallel lists: index i of state_id is the id of the name at index i of state_name.
	 * HTTP_CALL_All_States fills them with "All"/"0" at index 0.
	 */
	ArrayList<String> state_id = new ArrayList<String>();
	ArrayList<String> state_name = new ArrayList<String>();
	
	ArrayList<String> type_id = new ArrayList<String>();
	ArrayList<String> type_name = new ArrayList<String>();
	
	/**
	 * The current selection. It is seeded from preferences in onCreate, replaced by list picks,
	 * and persisted only when Done is tapped.
	 */
	String str_state_id, str_type_id, str_state_name, str_type_name;
	
	SharedPreferences shared_preference;
	ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shared_preference = PreferenceManager.getDefaultSharedPreferences(Filter_Screen.this);
		// "0" and the two labels are the values used before any filter has been saved. The
		// practice-area name is stored under "type_name_aria", the same key Done writes back.
		str_state_id = shared_preference.getString("state_id", "0");
		str_type_id = shared_preference.getString("type_id", "0");
		
		str_state_name = shared_preference.getString("state_name", "Select State");
		str_type_name = shared_preference.getString("type_name_aria", "Select Practice Area");
		
		// The whole filter UI is this Dialog, not the activity's own content view. Because it is
		// not cancelable, it closes only through the close or done buttons.
		dialog = new Dialog(Filter_Screen.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.filter_screen);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().gravity = Gravity.RIGHT | Gravity.TOP;

		// The copied attributes keep the right/top gravity set above and only widen the window to
		// full width. They are applied to the window after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();   
		lp.copyFrom(dialog.getWindow().getAttributes());
		  lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		  lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		
		Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
		btn_close.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing writes nothing, so any picks made in this session are discarded.
				dialog.dismiss();
				finish();
			}
		});
		
		Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
		btn_done.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// The pick fields are stored as they are. If a list was never opened, its pair
				// still holds the values read in onCreate, so the saved values stay unchanged.
				SharedPreferences.Editor edit = shared_preference.edit();
				edit.putString("state_id", str_state_id);
				edit.putString("state_name", str_state_name);
				edit.putString("type_id", str_type_id);
				edit.putString("type_name_aria", str_type_name);
				edit.commit();
				
				// This finishes the running main screen through its static reference and starts a
				// new one, so the main screen is rebuilt after the new filter values are saved.
				// The extras match those sent by the menu's call-lawyer entry.
				Client_MainActivity.client_mainActivity.finish();
				finish();
				
				startActivity(new Intent(Filter_Screen.this, Client_MainActivity.class)
				.putExtra("calling_class", "call_lawyer")
				.putExtra("filter_dialog", false));
				
				
			}
		});
		
		btn_select_state = (Button) dialog.findViewById(R.id.btn_select_state);
		btn_select_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-empty list was already fetched by this activity, so it opens without a new
				// request. An empty list starts the fetch task, whose onPostExecute opens the
				// picker.
				if( state_id.size() > 0 ) {
					showListDialog("states");
				}else {
					new HTTP_CALL_All_States().execute();
				}
			}
		});
		
		btn_practise_area = (Button) dialog.findViewById(R.id.btn_select_practice_area);
		btn_practise_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( type_id.size() > 0 ) {
					showListDialog("practice_area");
				}else {
					new HTTP_CALL_Practice_Area().execute();
				}
			}
		});
		
		// The buttons show the saved names, or the default labels when nothing is saved.
		btn_select_state.setText(str_state_name);
		btn_practise_area.setText(str_type_name);
	}

	/**
	 * A list_type of "states" uses the state lists; any other value uses the practice-area lists. The
	 * clicked position indexes both lists of a pair, so each id list must match its name list in
	 * length and order.
	 */
	private void showListDialog(final String list_type){
		try {
			// This local dialog shadows the filter dialog field, so dismissing it closes only the
			// picker and leaves the filter dialog open underneath.
			final Dialog dialog = new Dialog(Filter_Screen.this, android.R.style.Theme_Black_NoTitleBar);
			dialog.setContentView(R.layout.states_alert_dialog);
			dialog.setCancelable(false);
			dialog.show();
					
			ListView list_states = (ListView) dialog.findViewById(R.id.list_states);
			list_states.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog.dismiss();
					// The same list_type test as the adapter choice below, so the clicked position
					// always indexes the list pair that was displayed.
					if( list_type.equals("states") ) {
						btn_select_state.setText(state_name.get(position));
						
						str_state_id = state_id.get(position);
						str_state_name = state_name.get(position);
						
					}else {
						btn_practise_area.setText(type_name.get(position));
						
						str_type_id = type_id.get(position);
						str_type_name =type_name.get(position);
					}
				}
			});
					
			Button btn_dismiss = (Button) dialog.findViewById(R.id.btn_dismiss);
			btn_dismiss.setOnClickListener( new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
					
			if( list_type.equals("states") ) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(Filter_Screen.this, R.layout.filter_custom_text, R.id.textView1, state_name);
				list_states.setAdapter(adapter);	
			}else {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(Filter_Screen.this, R.layout.filter_custom_text, R.id.textView1, type_name);
				list_states.setAdapter(adapter);	
			}
		}
		catch( Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * onPreExecute runs on the UI thread: it shows the progress dialog and empties both type
	 * lists. doInBackground then refills them from lawyertype_list.php, and onPostExecute opens
	 * the practice-area picker.
	 */
	private class HTTP_CALL_Practice_Area extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			
			mProgressDialog = ProgressDialog.show(Filter_Screen.this, "", "Loading. . .");
			type_id.clear();
			type_name.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			try{
	
				final String url = getResources().getString(R.string.App_url)+"lawyertype_list.php/";
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse httpresponse = httpClient.execute(httpget);
				
				HttpEntity http_entity = httpresponse.getEntity();
				final String response = EntityUtils.toString(http_entity);
				
	
				// "All" with id "0" takes index 0, matching the default id "0" read in onCreate.
				// For example, a response [{"id":"5","type_name":"Tax"}] gives ids ["0","5"] and
				// names ["All","Tax"].
				type_id.add("0");
				type_name.add("All");
				
				JSONArray jarray = new JSONArray(response);
				for( int i =0 ; i<jarray.length(); i++ ){
					JSONObject jobj = jarray.getJSONObject(i);
	
					type_id.add(jobj.getString("id"));
					type_name.add(jobj.getString("type_name"));
				}


			}catch(Exception e ) {
				// A failure keeps whatever was added before it. The picker still opens, and it may
				// be empty or hold only "All".
				e.printStackTrace();
			}
	
			return "";
		}
	
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			
			showListDialog("practice_area");
		}
	}
	
	/**
	 * Same flow as HTTP_CALL_Practice_Area, but for all_states.php and the state lists. Each JSON
	 * object supplies "state_id" and "state_name".
	 */
	private class HTTP_CALL_All_States extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			
			mProgressDialog = ProgressDialog.show(Filter_Screen.this, "", "Loading. . .");
			state_id.clear();
			state_name.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			try{
	
				final String url = getResources().getString(R.string.App_url)+"all_states.php/";
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse httpresponse = httpClient.execute(httpget);
				
				HttpEntity http_entity = httpresponse.getEntity();
				
				final String response = EntityUtils.toString(http_entity);
	
				
				// The name is added before the id here, but both are added before the loop, so the
				// positions in the two lists still line up.
				state_name.add("All");
				state_id.add("0");
				
				JSONArray jarray = new JSONArray(response);
				for( int i =0 ; i<jarray.length(); i++ ){
					JSONObject jobj = jarray.getJSONObject(i);
	
					state_id.add(jobj.getString("state_id"));
					state_name.add(jobj.getString("state_name"));
				}

			}catch(Exception e ) {
				e.printStackTrace();
			}
	
			return "";
		}
	
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			showListDialog("states");	
		}
	}
}
