/*
 * Lists the practice-area types from the server and opens User_Practice_Area_detail for the tapped
 * one. onCreate sets up the drawer layout, reads state_id from the extras, wires the list and the
 * menu button, then starts HTTP_CALL_Practice_Area. That task clears the three parallel lists on
 * the UI thread and fills them from a JSON array in the background. It then dismisses the dialog
 * and builds the adapter. Index i in type_id, type_name and content is meant to describe the same
 * type, and both the row text and the tap handler read them by position.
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

public class User_Select_Practice_Area extends MasterMenuActivity {
	
	/**
	 * Holds one placeholder per row, only to give the adapter its count.
	 */
	ArrayList<Object>objectArray = new ArrayList<Object>();
	
	ArrayList<String> type_id = new ArrayList<String>();
	ArrayList<String> type_name = new ArrayList<String>();
	ArrayList<String> content = new ArrayList<String>();
	private ListItemsAdapter adapter;
	ProgressDialog mProgressDialog;
	
	ImageView btn_menu;
	/**
	 * Not used in any request here; it is only handed on to the detail screen.
	 */
	String state_id;
	
	ListView list_select_practice_area;
	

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
		mMenuDrawer = new MenuDrawerManager(this, 0);
		mMenuDrawer.setContentView(R.layout.user_select_practice_area);
		mMenuDrawer.setMenuView(R.layout.client_menu_layout);
		
		// The starting intent must carry a "state_id" extra.
		state_id = getIntent().getExtras().getString("state_id");
		
		list_select_practice_area = (ListView)findViewById(R.id.list_select_practice_area);
		list_select_practice_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) 
			{
				// position indexes all three lists. These keys are the ones User_Practice_Area_detail
				// reads.
				startActivity(new Intent(User_Select_Practice_Area.this,User_Practice_Area_detail.class)
							  .putExtra("state_id", state_id)
							  .putExtra("id", type_id.get(position))
							  .putExtra("type_name", type_name.get(position))
							  .putExtra("content", content.get(position)));
			}
		});
		
		btn_menu = (ImageView)findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) 
			{
				mMenuDrawer.toggleMenu();
			}
		});
		
		
		menuIntialization(User_Select_Practice_Area.this);
		
		HTTP_Get_Online_Lawyer_Count();
		
		new HTTP_CALL_Practice_Area().execute();
	}
	
	private void clearList()
	{
		type_id.clear();
		type_name.clear();
		content.clear();
	}
	
	/**
	 * The row count follows type_name. When no type came back, no adapter is set, so the list
	 * stays as it was, which is empty on the first load.
	 */
	private void refreshListView()
	{
		if(type_name.size()>0)
		{
			objectArray.clear();
    		for(int i=0;i<type_name.size();i++)
    		{
    			Object obj = new Object();
    			objectArray.add(obj);
    		}
    		adapter = new ListItemsAdapter(objectArray, 1);
    		list_select_practice_area.setAdapter(adapter);
		}
	}
	
	private class HTTP_CALL_Practice_Area extends AsyncTask<String,Void,String>
	{
	
		protected String doInBackground(String... urls) 
		{
				
				try 
				{
					// The URL carries no user or state, so every user and state gets the same
					// request.
					String url = getResources().getString(R.string.App_url)+"lawyertype_list.php/";
					
					DefaultHttpClient httpclient = new DefaultHttpClient();
				    HttpGet httpget = new HttpGet(url);
				    HttpResponse response = httpclient.execute(httpget);

					HttpEntity resEntityGet = response.getEntity();
					String str_response = EntityUtils.toString(resEntityGet);
					
					JSONArray jarray = new JSONArray(str_response);
					for(int i=0;i<jarray.length();i++)
					{
						// Each entry adds its id, type_name and content in that order. A missing
						// key throws, which ends the loop and keeps the entries added before it.
						JSONObject jobj = jarray.getJSONObject(i);
						
						type_id.add(jobj.getString("id"));
						type_name.add(jobj.getString("type_name"));
						content.add(jobj.getString("content"));
												
					}
						
				}
				catch (Exception e) 
				{
					// After a failure before any entry is read, the lists stay empty and
					// refreshListView sets no adapter.
					e.printStackTrace();
				}
			
			return "";
		}
		protected void onPostExecute(String result) 
		{
			mProgressDialog.dismiss();
			refreshListView();
		}
		/**
		 * Clearing here, on the UI thread before the background fill, stops a refetch from adding
		 * duplicate rows.
		 */
		protected void onPreExecute() 
		{
			mProgressDialog = ProgressDialog.show(User_Select_Practice_Area.this, "", "Loading. . .");
			clearList();
		}
		protected void onProgressUpdate(Void... values) 
		{
		}
	}
	/**
	 * The item list only sets the row count; each row's text comes from type_name at the same
	 * position.
	 */
	public class ListItemsAdapter extends ArrayAdapter<Object> 
	{
		ViewHolder holder;
		public ListItemsAdapter(List<Object> items,int x) 
		{
			super(User_Select_Practice_Area.this, android.R.layout.simple_list_item_1, items);
		}
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			holder = new ViewHolder();
			LayoutInflater inflater = getLayoutInflater();
			
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.user_practice_area_custom_list, null);
				
				holder.tv_type_name = (TextView)convertView.findViewById(R.id.textView1);
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the name is shown in the row; the id and content are used only when the row is
			// tapped.
			holder.tv_type_name.setText(type_name.get(position));
			
			
			return convertView;
		}
	}
	
	/**
	 * Caches the row's text view, found once when the row is inflated.
	 */
	public class ViewHolder 
	{
		TextView tv_type_name;
		
	}
	
}
