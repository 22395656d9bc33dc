/*
 * Shows the signed-in user's call history as a list inside a menu drawer, and opens a detail
 * screen for a tapped call. onCreate builds the drawer layout, wires the list and the menu button,
 * then starts HTTP_CALL_History_Detail. That task clears the per-call lists on the UI thread,
 * fills them from a JSON array in the background, then dismisses its progress dialog and builds
 * the adapter. The parallel ArrayLists are the shared state: index i in each one is meant to
 * describe the same call, and both the adapter and the row click handler read them by position.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelix.ImageLoader;
import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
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

public class User_Call_History extends MasterMenuActivity {

	
	/**
	 * Holds placeholder objects only, one per row, so the adapter knows the row count; getView
	 * reads the real data from the lists below by position.
	 */
	ArrayList<Object>objectArray = new ArrayList<Object>();
	ArrayList<String> call_user_name = new ArrayList<String>();
	ArrayList<String> call_lawyer_id = new ArrayList<String>();
	ArrayList<String> call_user_pic = new ArrayList<String>();
	ArrayList<Float> call_user_rating = new ArrayList<Float>();
	ArrayList<String> call_status = new ArrayList<String>();
	ArrayList<String> call_user_email = new ArrayList<String>();
	ArrayList<String> call_user_address = new ArrayList<String>();
	ArrayList<String> call_time = new ArrayList<String>();
	ArrayList<String> duration = new ArrayList<String>();
	/**
	 * Holds the first type name of each call, or an empty string when the call has no type.
	 */
	ArrayList<String> type_name = new ArrayList<String>();
	
	private ListItemsAdapter adapter;
	ListView list_call_history;
	ProgressDialog mProgressDialog;
	
	RelativeLayout rel_header;
	ImageView btn_menu,image_header_icon;
	TextView txt_header_name;
	
	ImageLoader obj_imageLoader;
	/**
	 * Rebuilt by the background task on every fetch.
	 */
	String url;
	
	/**
	 * Tells MyApplication this screen came to the front; onPause makes the matching call when it
	 * leaves.
	 */
	protected void onResume()
	{
		super.onResume();
		MyApplication.activityResumed();
	}
	protected void onPause() 
	{
			super.onPause();
			MyApplication.activityPaused();
	 }

	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		// Both the screen layout and the menu layout go through the drawer manager, and this
		// happens before any view is looked up below.
		mMenuDrawer = new MenuDrawerManager(this, 0);
		mMenuDrawer.setContentView(R.layout.lawyer_call_history);
		mMenuDrawer.setMenuView(R.layout.client_menu_layout);
		
		rel_header = (RelativeLayout)findViewById(R.id.relative_header);
		
		image_header_icon = (ImageView)findViewById(R.id.image_header_icon);
		
		txt_header_name = (TextView)findViewById(R.id.txt_header_name);
		
		list_call_history = (ListView)findViewById(R.id.list_call_history);
		obj_imageLoader = new ImageLoader(User_Call_History.this);
		
		menuIntialization(User_Call_History.this);
		HTTP_Get_Online_Lawyer_Count();
		
		list_call_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) 
			{
				// Finishing first takes this list off the back stack, so Back from the detail
				// screen does not land here.
				finish();
				// position is the tapped row, used as the index into every parallel list. The extra
				// keys must match what the detail screen reads.
				startActivity(new Intent(User_Call_History.this,User_call_detail_screen.class)
				.putExtra("caller_id", call_lawyer_id.get(position))
				.putExtra("caller_name", call_user_name.get(position))
				.putExtra("caller_image", call_user_pic.get(position))
				.putExtra("caller_time", call_time.get(position))
				.putExtra("caller_location", call_user_address.get(position))
				.putExtra("caller_rate", call_user_rating.get(position))
				.putExtra("caller_email", call_user_email.get(position))
				.putExtra("type_name", type_name.get(position)));
			}
		});
		
		btn_menu = (ImageView)findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				mMenuDrawer.toggleMenu();
			}
		});
		
		// The list stays empty until this task's onPostExecute sets an adapter.
		new HTTP_CALL_History_Detail().execute();
	}
	
	/**
	 * Runs on the UI thread in onPreExecute, before the background fill, so a refetch starts every
	 * list at index zero instead of appending to old rows.
	 */
	private void clearList()
	{
		call_status.clear();
		call_time.clear();
		call_user_address.clear();
		call_user_email.clear();
		call_lawyer_id.clear();
		call_user_name.clear();
		call_user_pic.clear();
		call_user_rating.clear();
		duration.clear();
		type_name.clear();
		
	}
	private void refreshListView()
	{
		// The row count follows call_user_rating, which each call fills last, so a call cut short
		// by a missing field is left out. When no call came back, no adapter is set here.
		if(call_user_rating.size()>0)
		{
			objectArray.clear();
    		for(int i=0;i<call_user_rating.size();i++)
    		{
    			Object obj = new Object();
    			objectArray.add(obj);
    		}
    		adapter = new ListItemsAdapter(objectArray, 1);
    		list_call_history.setAdapter(adapter);
		}
	}
	
	/**
	 * Runs in three steps. onPreExecute shows the dialog and clears the lists, doInBackground
	 * fills them, and onPostExecute hands them to the adapter. The adapter is only built after the
	 * background work ends.
	 */
	private class HTTP_CALL_History_Detail extends AsyncTask<String,Void,String>
	{

		protected String doInBackground(String... urls) 
		{
				
				try 
				{
					// The user id from MainActivity._id is appended to the query string as it
					// stands.
					url = getResources().getString(R.string.App_url)+"call_list2.php/?user_id="+MainActivity._id;
					DefaultHttpClient httpclient = new DefaultHttpClient();
				    HttpGet httpget = new HttpGet(url);
				    HttpResponse response = httpclient.execute(httpget);
	
					HttpEntity resEntityGet = response.getEntity();
					String str_response = EntityUtils.toString(resEntityGet);
					// The body must be a top-level JSON array. Any network or parse failure jumps
					// to the catch below, and the rows read before it are kept.
					JSONArray jarray = new JSONArray(str_response);
					for(int i=0;i<jarray.length();i++)
					{
						JSONObject jobj = jarray.getJSONObject(i);
						
						// Every JSON row read in full adds exactly one entry to each list, so
						// positions stay aligned across them.
						call_lawyer_id.add(jobj.getString("lawyer_id"));
						call_time.add(jobj.getString("time"));
						duration.add(jobj.getString("duration"));
						call_user_email.add(jobj.getString("email"));
						call_user_name.add(jobj.getString("name"));
						call_user_address.add(jobj.getString("address"));
						call_status.add(jobj.getString("status"));
						// The thumbnail path from the response is appended to the image base URL.
						call_user_pic.add(getResources().getString(R.string.image_url)+jobj.getString("user_pic_thumb"));
						
						// The "type" value is a string that holds its own JSON array; only the
						// typename of its first element is kept, so a call listing two types shows
						// the first.
						JSONArray jarrType = new JSONArray(jobj.getString("type"));
						if(jarrType.length()>0)
						{
							JSONObject jObjType = jarrType.getJSONObject(0);
							type_name.add(jObjType.getString("typename"));
						}
						else
						{
							// keep type_name aligned with the other per-call lists
							type_name.add("");
						}
						
						// A rate of "4.5" becomes 4.5f, while an empty or non-numeric rate throws
						// inside parseFloat and is stored as 0f.
						String str_rate = jobj.getString("rate");
						try 
						{
							call_user_rating.add(Float.parseFloat(str_rate));
						} 
						catch (Exception e) 
						{
							call_user_rating.add(0f);
						}
						
						
					}
				}
				catch (Exception e) 
				{
					// The task still completes, so onPostExecute dismisses the dialog and shows
					// whatever rows were read.
					e.printStackTrace();
				}
			
			
			// The result is not used; the data travels through the activity's fields.
			return "";
		}
		
		protected void onPostExecute(String result) 
		{
			// Closes the dialog opened in onPreExecute.
			mProgressDialog.dismiss();
			refreshListView();
		}
		
		protected void onPreExecute() 
		{
			mProgressDialog = ProgressDialog.show(User_Call_History.this, "", "Loading. . .");
			
			clearList();
		}
		
		protected void onProgressUpdate(Void... values) 
		{
			
		}
	}
	
	/**
	 * The list passed in only sets the row count; each row's content comes from the activity's
	 * parallel lists at the same position.
	 */
	public class ListItemsAdapter extends ArrayAdapter<Object> 
	{
		ViewHolder holder;
		public ListItemsAdapter(List<Object> items,int x) 
		{
			super(User_Call_History.this, android.R.layout.simple_list_item_1, items);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			holder = new ViewHolder();
			LayoutInflater inflater = getLayoutInflater();
			
			// A recycled row reuses the holder stored in its tag, so its child views are looked up
			// only once, when the row is inflated.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.user_call_history_list_custom, null);
			
				
				holder.tv_lawyer_name = (TextView)convertView. findViewById(R.id.txt_caller_name);
				holder.rate_lawyer = (RatingBar) convertView.findViewById(R.id.ratingBar1);
				holder.img_lawyer = (ImageView) convertView.findViewById(R.id.image_callers);
				holder.btn_call_lawyer = (Button) convertView.findViewById(R.id.btn_call_lawyer);
				
				holder.tv_type_name = (TextView)convertView.findViewById(R.id.txt_type_name);
			
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_lawyer_name.setText(call_user_name.get(position));
			holder.rate_lawyer.setRating(call_user_rating.get(position));
			holder.tv_type_name.setText(type_name.get(position));
			// Status "NR", in any letter case, shows the no_answer string on the button; any other
			// status shows the call's duration text.
			if(call_status.get(position).equalsIgnoreCase("NR"))
			{
				holder.btn_call_lawyer.setText(getResources().getString(R.string.no_answer));
			}
			else
			{
				holder.btn_call_lawyer.setText(duration.get(position));
			}
			
			
			holder.img_lawyer.setTag(call_user_pic.get(position));
			obj_imageLoader.DisplayImage(call_user_pic.get(position),User_Call_History.this, holder.img_lawyer,density);
			
			
			
			return convertView;
		}
	}
	/**
	 * Caches a row's child views, found once when the row is inflated.
	 */
	public class ViewHolder 
	{
		TextView tv_lawyer_name,tv_type_name;
		RatingBar rate_lawyer;
		ImageView img_lawyer;
		Button btn_call_lawyer;
	}
}
