/*
 * Shows the lawyer's earnings summary and payment history from payment_ios.php. An AsyncTask reads
 * six totals and a payment array in the background into fields and three parallel lists.
 * onPostExecute then writes the totals to the text views, and refreshListView binds the rows. The
 * adapter holds one placeholder object per payment only to set the row count, and getView reads
 * each row's text from the lists by position.
 */
package com.evvorix.lawyer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Lawyer_account_history extends MasterReceiver {

	ProgressDialog mProgressDialog;
	ArrayList<String> information = new ArrayList<String>();
	ArrayList<String> amount = new ArrayList<String>();
	ArrayList<String> date = new ArrayList<String>();
	ListView list_account_detail;
	TextView txt_total_calls,txt_total_minutes,txt_total_sales,txt_total_earning,txt_payment_made,txt_current_balance;
	/**
	 * A total stays at its previous value, initially zero, when parsing fails before reaching it,
	 * and it is shown anyway.
	 */
	double total_earnings,current_balance;
	int total_calls, total_minutes ,total_sales,payment_made;
	private ListItemsAdapter adapter;
	/**
	 * Placeholder list whose size matches information; getView does not read its elements.
	 */
	ArrayList<Object> objectArray = new ArrayList<Object>();
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();// On Pause notify the Application
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lawyer_account_history);
		
		context = this;
		
		txt_total_calls = (TextView)findViewById(R.id.txt_total_calls);
		txt_total_minutes = (TextView)findViewById(R.id.txt_total_minutes);
		txt_total_sales = (TextView)findViewById(R.id.txt_total_sales);
		txt_total_earning = (TextView)findViewById(R.id.txt_total_earnings);
		txt_payment_made = (TextView)findViewById(R.id.txt_payment_made);
		txt_current_balance = (TextView)findViewById(R.id.txt_current_balance);
		list_account_detail = (ListView)findViewById(R.id.list_account_detail);
		
		new HTTP_CALL_Account_History().execute();
	}
	
	private class HTTP_CALL_Account_History extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {

			mProgressDialog = ProgressDialog.show(Lawyer_account_history.this, "", "Loading. . .");

			information.clear();
			amount.clear();
			date.clear();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				String url = getResources().getString(R.string.App_url) + "payment_ios.php/?lawyer_id="+ MainActivity._id;
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				String response = EntityUtils.toString(httpEntity);
				// The response must be a JSON object; a missing key or wrong type throws and ends
				// the parse at that point, leaving later fields unset.
				JSONObject jobj1 = new JSONObject(response);
				total_calls = jobj1.getInt("total_calls");
				total_earnings = jobj1.getDouble("totalearn");
				total_minutes = jobj1.getInt("total_duration_in_minutes");
				total_sales = jobj1.getInt("totalsales");
				payment_made = jobj1.getInt("paidout");
				current_balance = jobj1.getDouble("current_bal");
				
				// payment is read as a string and parsed again as an array; each element gives one
				// information, amount and date.
				JSONArray jarray = new JSONArray(jobj1.getString("payment"));
				for(int i = 0; i < jarray.length(); i++)
				{
					JSONObject jobj = jarray.getJSONObject(i);
					information.add(jobj.getString("information"));
					amount.add(jobj.getString("amount"));
					date.add(jobj.getString("date"));
				}
				
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Returning "fail" makes onPostExecute show a toast, and it then still shows
				// whatever totals are set.
				return "fail";
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if(result.equals("fail"))
			{
				Toast.makeText(Lawyer_account_history.this, "Something went wrong,please try again", Toast.LENGTH_LONG).show();
			}
			
			// Numbers are shown by string concatenation, so doubles keep a decimal part: a balance
			// of 40 shows as 40.0, while ints show as whole numbers.
			txt_current_balance.setText(current_balance + "");
			txt_payment_made.setText(payment_made + "");
			txt_total_calls.setText(total_calls + "");
			txt_total_earning.setText(total_earnings + "");
			txt_total_minutes.setText(total_minutes + "");
			txt_total_sales.setText(total_sales + "");
			
			refreshListView();
		}
	}
	
	private void refreshListView()
	{
		// With no payments the adapter is neither created nor replaced, so the list stays as it
		// was.
		if(information.size() > 0)
		{
			objectArray.clear();
			// One placeholder per payment: for example, 3 payments give 3 rows at positions 0 to
			// 2, each indexing all three lists.
			for (int i = 0 ; i < information.size() ; i++)
			{
				Object obj = new Object();
				objectArray.add(obj);
			}
			adapter = new ListItemsAdapter(objectArray,  1	);
			list_account_detail.setAdapter(adapter);
		}
	}
	
	public class ViewHolder{			
		TextView tv_information;
		TextView tv_amount;
		TextView tv_date;
	}

	
	public class ListItemsAdapter extends ArrayAdapter<Object> 
	{
		ViewHolder holder;
		public ListItemsAdapter(List<Object> items, int x) 
		{
			super(Lawyer_account_history.this, android.R.layout.simple_list_item_1, items);
			
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// A new holder is made on each call but is kept only when a row view is inflated. A
			// recycled view brings back the holder stored in its tag, so the lookups by id happen
			// once per row view.
			holder = new ViewHolder();
			
			LayoutInflater inflater = getLayoutInflater();
			
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.lawyer_account_history_custom_list, null);
				holder.tv_information = (TextView)convertView.findViewById(R.id.txt_info);
				holder.tv_date = (TextView)convertView.findViewById(R.id.txt_date);
				holder.tv_amount = (TextView)convertView.findViewById(R.id.txt_amount);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// position indexes information, amount and date directly, so all three lists must be
			// at least as long as objectArray.
			holder.tv_information.setText(information.get(position));
			holder.tv_amount.setText(amount.get(position));
			holder.tv_date.setText(date.get(position));

			return convertView;
		}
	}
}
