/*
 * Shows the payment records for the user id in MainActivity._id as a list grouped under date
 * headers, inside a slide-out menu layout. onCreate starts a background task that fetches a JSON
 * array of records. For each record the task appends a name row to the adapter and matching
 * entries to five parallel lists (payment, payment_id, user_pic_thumb, time, duration). A date
 * header row gets empty placeholders in those lists, so one index addresses the same row
 * everywhere. The adapter is attached when the task ends, and tapping a row opens
 * User_transaction_history_detail with that index's values.
 */
package com.evvorix.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import java.util.ArrayList;
import java.util.TreeSet;

import net.simonvt.widget.MenuDrawerManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class User_Transaction_History extends MasterMenuActivity {
	ListView	list_transaction_history;
	private MyCustomAdapter	mAdapter;
	ImageView btn_menu;
	
	/**
	 * The five parallel lists stay index-aligned with the adapter's mData_text: entry i belongs to
	 * list row i, and header rows hold empty strings here.
	 */
	ArrayList<String>payment_id=new ArrayList<String>();
	ArrayList<String>payment=new ArrayList<String>();
	
	ProgressDialog mProgressDialog;
	/**
	 * Holds full image URLs, built from the image_url resource followed by the server's
	 * user_pic_thumb value.
	 */
	ArrayList<String>user_pic_thumb=new ArrayList<String>();
	ArrayList<String>time=new ArrayList<String>();
	ArrayList<String>duration=new ArrayList<String>();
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
		mMenuDrawer = new MenuDrawerManager(this, 0);
		mMenuDrawer.setContentView(R.layout.user_transaction_history);
		mMenuDrawer.setMenuView(R.layout.client_menu_layout);
	
		list_transaction_history=(ListView)findViewById(R.id.list_transaction_history);
		// Positions map straight into mData_text and the parallel lists; header rows are disabled
		// by the adapter's isEnabled, so a tap lands on a record row.
		list_transaction_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(User_Transaction_History.this, User_transaction_history_detail.class)
								.putExtra("name", mAdapter.mData_text.get(position))
								.putExtra("time", time.get(position))
								.putExtra("duration", duration.get(position))
								.putExtra("payment_id", payment_id.get(position))
								.putExtra("payment", payment.get(position))
								.putExtra("user_pic", user_pic_thumb.get(position))
						      );			
			}
		});
		
		btn_menu=(ImageView)findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});
		
		menuIntialization(User_Transaction_History.this);
		HTTP_Get_Online_Lawyer_Count();
		// The task fills the lists off the UI thread and attaches the adapter only in
		// onPostExecute.
		new HTTP_CALL_Transaction_History().execute();
   }
	private class HTTP_CALL_Transaction_History extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {	
			try {
				// The response body is parsed as a JSON array whose objects carry date,
				// lawyer_name, payment, payment_id, user_pic_thumb, time and duration.
				String link=getResources().getString(R.string.App_url)+"transaction_list.php/?user_id="+MainActivity._id;
				DefaultHttpClient httpClient=new DefaultHttpClient();
				HttpGet httpGet=new HttpGet(link);
				HttpResponse response=httpClient.execute(httpGet);
				HttpEntity http_entity=response.getEntity();
				String str_response=EntityUtils.toString(http_entity);
				JSONArray jarray=new JSONArray(str_response);
				// A fresh adapter is built on each run, so earlier rows are not carried over;
				// clearList in onPreExecute empties the parallel lists to match.
				mAdapter=new MyCustomAdapter();
				for(int i=0;i<jarray.length();i++){
					JSONObject jobj=jarray.getJSONObject(i);
					// The first ten characters of date form the header key; a shorter value
					// throws, and the catch below then ends parsing with the rows added so far
					// kept.
					String sub_date=jobj.getString("date").substring(0, 10);
					// The search covers every earlier row, so a date already seen gets no second
					// header even if other dates came in between. Example: two records of the same
					// day give rows 0 (header), 1 and 2, and each parallel list then holds three
					// entries with the placeholder at index 0.
					if(!mAdapter.mData_text.contains(sub_date)){
						mAdapter.addSeparatorItem(sub_date);
						// Must run right after addSeparatorItem so each parallel list also gains
						// one entry for the header, keeping the record added next at the same
						// index everywhere.
						setDefaultValue();								
						mAdapter.add_title(jobj.getString("lawyer_name"));
						payment.add(jobj.getString("payment"));
						payment_id.add(jobj.getString("payment_id"));
						user_pic_thumb.add(getResources().getString(R.string.image_url)+jobj.getString("user_pic_thumb"));
						time.add(jobj.getString("time"));
						duration.add(jobj.getString("duration"));
						
					}else{
						mAdapter.add_title(jobj.getString("lawyer_name"));
						payment.add(jobj.getString("payment"));
						payment_id.add(jobj.getString("payment_id"));
						user_pic_thumb.add(getResources().getString(R.string.image_url)+jobj.getString("user_pic_thumb"));
						time.add(jobj.getString("time"));
						duration.add(jobj.getString("duration"));
					}
				}
				
			} catch (Exception e) {
				// Network and JSON failures are only printed; the task still returns and
				// onPostExecute attaches whatever adapter was built.
				e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog=ProgressDialog.show(User_Transaction_History.this, "", "Loading. . .");
			// Runs on the UI thread before doInBackground starts adding, so the lists begin empty.
			clearList();
		}
		@Override
		protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		list_transaction_history.setAdapter(mAdapter);
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}	
	}
	private class MyCustomAdapter extends BaseAdapter {
		private ArrayList<String> mData_text = new ArrayList<String>();
		/**
		 * Positions in mData_text that hold date headers; getItemViewType answers by looking
		 * positions up here.
		 */
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private LayoutInflater mInflater;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		/**
		 * Two view types make ListView hand getView only a recycled view of the same type, so a
		 * reused holder always matches its layout.
		 */
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	   
		public MyCustomAdapter() {
		    mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	    /**
	     * Appends a record row; the caller must add that record's values to each parallel list in
	     * step.
	     */
	    public void add_title(final String item) {
	        mData_text.add(item);
	        notifyDataSetChanged();
	    }

	    public void addSeparatorItem(final String item) {
	        mData_text.add(item);
	        // save separator position
	        mSeparatorsSet.add(mData_text.size() - 1);
	        notifyDataSetChanged();
	    }
	    @Override
	    public boolean isEnabled(int position) {
	        // Header rows report false, which keeps them from taking clicks.
	        return getItemViewType(position) != TYPE_SEPARATOR;
	    }
	    @Override
	    public int getItemViewType(int position) {
	        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	    }
	    @Override
	    public int getViewTypeCount() {
	        return TYPE_MAX_COUNT;
	    }
	    @Override
	    public int getCount() {
	        // duration is filled last, so a row cut short by a missing field is left out
	        return duration.size();
	    }
	    @Override
	    public String getItem(int position) {
	        // Returns only the row text; the other values for a position live in the outer
	        // parallel lists.
	        return mData_text.get(position);
	    }
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    public class ViewHolder {
	    	TextView tv_name;
	    	TextView tv_duration;
	    	TextView tv_payment;
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    int type = getItemViewType(position);
	    // A new view is inflated only when none is recycled; its holder is stored as the tag and
	    // read back on reuse.
	    if (convertView == null) {
	            holder = new ViewHolder();
	            switch (type) {
	                case TYPE_ITEM:
	                    convertView = mInflater.inflate(R.layout.user_transaction_history_custom_list, null);
	                    holder.tv_name = (TextView)convertView.findViewById(R.id.txt_lawyer_name_custom);
	                    holder.tv_duration = (TextView)convertView.findViewById(R.id.txt_duration_custom);
	                    holder.tv_payment = (TextView)convertView.findViewById(R.id.txt_payment_custom);
	                    break;
	                case TYPE_SEPARATOR:
	                    convertView = mInflater.inflate(R.layout.list_separator, null);
	                    // A header holder fills only tv_name; tv_duration and tv_payment stay null
	                    // and are read only for item rows.
	                    holder.tv_name = (TextView)convertView.findViewById(R.id.textSeparator);
	                    break;
	        }
	            convertView.setTag(holder);
	    } 
	    else 
	    {
	            holder = (ViewHolder)convertView.getTag();            
	    }
	    if (type == TYPE_ITEM)
	    {		    	
	    		String temp_text = mData_text.get(position);
	    		holder.tv_name.setText(temp_text);	    		
	    		// Duration and payment are read at the same position as the name because the lists
	    		// are aligned; a payment of "25" shows as "$25".
	    		holder.tv_duration.setText(duration.get(position));
	    		holder.tv_payment.setText("$"+payment.get(position));
	    		
	    }
	    else if (type == TYPE_SEPARATOR) {
	    	holder.tv_name.setText(mData_text.get(position));
	    }
	   return convertView;  
	  }
	}	
	/**
	 * mData_text is not cleared here because the task replaces the whole adapter.
	 */
	private void clearList(){
		payment.clear();
		payment_id.clear();
		user_pic_thumb.clear();
		time.clear();
		duration.clear();
	}
	/**
	 * Adds one empty entry per parallel list for a header row.
	 */
	private void setDefaultValue(){
		payment.add("");
		payment_id.add("");
		user_pic_thumb.add("");
		time.add("");
		duration.add("");
		
	}
	
}
