/*
 * Shows a lawyer either a full call list or a missed-call list, chosen by the "screen" intent
 * extra, which also sets the header art and title. onCreate styles the header, attaches the row
 * click handler and starts a background task. That task clears the shared per-record lists,
 * fetches JSON from a URL built from the app base URL and MainActivity._id, and appends each
 * record's fields to those lists. Back on the UI thread it builds an adapter with one row per
 * parsed rating. Both the adapter and the click handler read every list by row position, so the
 * lists must stay the same length and in the same order.
 */
package com.evvorix.lawyer;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelix.ImageLoader;
import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Lawyer_Call_History extends MasterReceiver {
	RelativeLayout rel_header, rel_header2;
	ListView list_call_history;
	ImageView image_header_icon;
	TextView txt_header_name;
	String url;
	/**
	 * Holds only placeholder objects; its size gives the adapter its row count, while the row
	 * content comes from the parallel lists below.
	 */
	ArrayList<Object> objectArray = new ArrayList<Object>();
	/**
	 * Parallel lists where index i in each describes the same record; filled in doInBackground and
	 * emptied by clearList before each fetch.
	 */
	ArrayList<String> call_user_name = new ArrayList<String>(),
			call_user_id = new ArrayList<String>(),
			call_user_pic = new ArrayList<String>(),
			call_status = new ArrayList<String>(),
			call_user_email = new ArrayList<String>(),
			call_user_address = new ArrayList<String>(),
			call_user_phone = new ArrayList<String>(),
			call_time = new ArrayList<String>(),
			call_date = new ArrayList<String>();
	/**
	 * Sized one entry per fully parsed record, so refreshListView uses its size as the number of
	 * rows.
	 */
	ArrayList<Float> call_user_rating = new ArrayList<Float>();
	/**
	 * Filled only on the missed-call screen, which is the only branch of the click handler that
	 * reads it.
	 */
	ArrayList<Integer> misscall_count = new ArrayList<Integer>();
	/**
	 * Static, so the value is shared by every instance of this class and each onCreate overwrites
	 * it; "call_history" selects the full list and any other value selects missed calls.
	 */
	static String screen;
	private ListItemsAdapter adapter;
	ProgressDialog mProgressDialog;
	ImageLoader obj_imageLoader;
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lawyer_call_history);
		context = this;
		rel_header2 = (RelativeLayout) findViewById(R.id.relative_header2);
		rel_header = (RelativeLayout) findViewById(R.id.relative_header);
		image_header_icon = (ImageView) findViewById(R.id.image_header_icon);
		txt_header_name = (TextView) findViewById(R.id.txt_header_name);
		list_call_history = (ListView) findViewById(R.id.list_call_history);
		rel_header2.setVisibility(View.GONE);
		// The launching intent must carry a "screen" string extra; without extras, or without that
		// key, this line or the equals below throws.
		screen = getIntent().getExtras().getString("screen");
		obj_imageLoader = new ImageLoader(this);
		if (screen.equals("call_history")) {
			rel_header
					.setBackgroundResource(R.drawable.header_call_history);
			image_header_icon
					.setBackgroundResource(R.drawable.header_icon_call_history);
			txt_header_name
					.setText(getResources().getString(R.string.call_history));
		} else {
			rel_header.setBackgroundResource(R.drawable.header_missed_call);
			image_header_icon
					.setBackgroundResource(R.drawable.header_icon_missed_call);
			txt_header_name
					.setText(getResources().getString(R.string.text_missed_calls));
		}

		// The row position indexes the parallel lists directly: call history passes the caller's
		// address, and missed calls pass the miss count instead.
		list_call_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (screen.equals("call_history")) {
					startActivity(new Intent(Lawyer_Call_History.this,
							Lawyer_call_detail_screen.class).putExtra(
							"caller_name", call_user_name.get(position))
							.putExtra("caller_image", call_user_pic.get(position))
							.putExtra("caller_time", call_time.get(position))
							.putExtra("caller_location", call_user_address.get(position))
							.putExtra("caller_phone", call_user_phone.get(position))
							.putExtra("caller_rate", call_user_rating.get(position))
							.putExtra("caller_email", call_user_email.get(position)));

				} else {
					startActivity(new Intent(Lawyer_Call_History.this,
							Lawyer_misscall_detail_screen.class).putExtra(
							"caller_name", call_user_name.get(position))
							.putExtra("caller_image", call_user_pic.get(position))
							.putExtra("caller_time", call_time.get(position))
							.putExtra("caller_miss_count", misscall_count.get(position))
							.putExtra("caller_phone", call_user_phone.get(position))
							.putExtra("caller_rate", call_user_rating.get(position))
							.putExtra("caller_email", call_user_email.get(position)));
				}
			}
		});
		HTTP_lawyer_status_CALL();
		// Started after the views and click listener are set, so the task's UI-thread callbacks
		// find them ready.
		new HTTP_CALL_History_Detail().execute();
	}

	private class HTTP_CALL_History_Detail extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// For example, base URL + "call_list.php/?lawyer_id=" + id; the id is appended as
				// is, without URL encoding.
				if (screen.equals("call_history")) {
					url=getResources().getString(R.string.App_url)+"call_list.php/?lawyer_id="+MainActivity._id;
				} else {
					url=getResources().getString(R.string.App_url)+"miscall_list.php/?id="+MainActivity._id;
				}
				// Connect to web and get response
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);

				HttpEntity httpentity = response.getEntity();
				String str_response = EntityUtils.toString(httpentity);

				// Get call_History
				if (screen.equals("call_history")) {
					// The call-history response is a JSON array, and each element appends one
					// value to each list in the same order.
					JSONArray jarray = new JSONArray(str_response);
					for (int i = 0; i < jarray.length(); i++) {

						JSONObject jobj = jarray.getJSONObject(i);
						call_user_id.add(jobj.getString("user_id"));
						call_time.add(jobj.getString("time"));
						call_user_email.add(jobj.getString("email"));
						call_user_phone.add(jobj.getString("phone"));
						call_user_name.add(jobj.getString("name"));
						call_user_address.add(jobj.getString("address"));
						call_date.add(jobj.getString("date"));
						call_status.add(jobj.getString("status"));
						// Picture URL = image_url resource + the record's thumbnail path.
						call_user_pic.add(getResources().getString(R.string.image_url)
								+ jobj.getString("user_pic_thumb"));
						String str_rate = jobj.getString("rate");
						// An unparseable rate such as "abc" is stored as 0, so the record still
						// gets a row.
						try {
							call_user_rating.add(Float.parseFloat(str_rate));
						} catch (Exception e) {
							call_user_rating.add((float) 0);
						}
						

					}

				} else {
					// The missed-call response is parsed as a single JSON object, so this path
					// adds at most one record.
					JSONObject jobj = new JSONObject(str_response);
					call_user_id.add(jobj.getString("user_id"));
					call_user_name.add(jobj.getString("user_name"));
					misscall_count.add(jobj.getInt("misscall_count"));
					call_user_pic
							.add(getResources().getString(R.string.image_url)
									+ jobj.getString("user_pic"));
					call_time.add(jobj.getString("time"));
					call_user_email.add(jobj.getString("email"));
					call_user_phone.add(jobj.getString("phone"));


					String str_rate = jobj.getString("rate");
					try {
						call_user_rating.add(Float.parseFloat(str_rate));
					} catch (Exception e) {
						call_user_rating.add((float) 0);
					}
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		// Show Dialog Box with Loading status
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; clearing here keeps a repeated fetch
			// from appending duplicates to the lists.
			mProgressDialog = ProgressDialog.show(Lawyer_Call_History.this,"", "Loading. . .");
			clearList();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, so the lists are complete before the
			// adapter reads them.
			mProgressDialog.dismiss();
			refreshListView();
		}

	}

	private void clearList() {
		call_date.clear();
		call_status.clear();
		call_time.clear();
		call_user_address.clear();
		call_user_email.clear();
		call_user_id.clear();
		call_user_name.clear();
		call_user_phone.clear();
		call_user_pic.clear();
		call_user_rating.clear();
		misscall_count.clear();
	}

	private void refreshListView() {
		// Each record fills call_user_rating last, so one cut short by a missing key is left out.
		if (call_user_rating.size() > 0) {
			objectArray.clear();
			for (int i = 0; i < call_user_rating.size(); i++) {
				Object obj = new Object();
				objectArray.add(obj);
			}
			// Builds one placeholder per rating, so the adapter's row count matches the number of
			// parsed records.
			adapter = new ListItemsAdapter(objectArray, 1);
			list_call_history.setAdapter(adapter);
		}
	}

	/**
	 * Caches a row's child views; it is stored as the row view's tag and read back when the view
	 * is reused.
	 */
	public class ViewHolder {
		TextView tv_lawyer_name;
		ImageView img_lawyer;
		Button btn_call_lawyer;
	}

	public class ListItemsAdapter extends ArrayAdapter<Object> {
		ViewHolder holder;

		public ListItemsAdapter(List<Object> items, int x) {
			super(Lawyer_Call_History.this, android.R.layout.simple_list_item_1,
					items);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is made on every call, but a reused view replaces it with the holder
			// from that view's tag.
			holder = new ViewHolder();
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.call_history_lawyer_list_custom, null);
				holder.tv_lawyer_name = (TextView) convertView.findViewById(R.id.txt_caller_name);

				holder.img_lawyer = (ImageView) convertView.findViewById(R.id.image_callers);
				holder.btn_call_lawyer = (Button) convertView.findViewById(R.id.btn_call_lawyer);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_lawyer_name.setText(call_user_name
					.get(position));
			// Only the call-history screen updates the button: status "NR", in any letter case,
			// gets the missed background and no text, and any other status gets the timer
			// background showing the call time. On the missed-call screen the button is left as
			// inflated.
			if (screen.equals("call_history")) {
				if (call_status.get(position)
						.equalsIgnoreCase("NR")) {

					holder.btn_call_lawyer.setText("");
					holder.btn_call_lawyer.setBackgroundResource(R.drawable.btn_missed);
				} else {
					holder.btn_call_lawyer.setBackgroundResource(R.drawable.timer_bg);
					holder.btn_call_lawyer.setText(call_time.get(position));
				}
			}
			
			// The image view is tagged with the picture URL of its current row before that URL is
			// handed to the image loader.
			holder.img_lawyer.setTag(call_user_pic.get(position));
			obj_imageLoader.DisplayImage(call_user_pic.get(position),
					Lawyer_Call_History.this, holder.img_lawyer,density);
			
			return convertView;

		}
	}
}
