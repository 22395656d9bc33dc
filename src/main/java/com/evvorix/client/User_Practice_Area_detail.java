/*
 * Shows one practice area's name and description, taken from the intent extras, and counts how
 * many lawyers of that type are online in the chosen state. onCreate reads the extras, fills the
 * texts and starts HTTP_CALL_Practice_Area_OnLine. That task requests the filtered lawyer list for
 * the user, type id and state id. It keeps the raw body in str_response and counts the entries
 * whose type name matches and whose online status is "Y". Tapping the count view passes that raw
 * body on to State_Selection_Lawyer_list, but only when the count is above zero.
 */
package com.evvorix.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class User_Practice_Area_detail extends Activity {
	
	RelativeLayout relative_online_count_view;
	TextView txt_practice_detail_header,txt_online_type_lawyers,txt_content;
	/**
	 * Static, so the value is shared by every instance of this screen; each fetch resets it to
	 * zero before counting.
	 */
	static int online_type_count;
	ProgressDialog mProgressDialog; 
	String state_id,str_type_id,str_type_name,str_content,str_response;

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
		setContentView(R.layout.user_practice_area_detail);
		
		relative_online_count_view = (RelativeLayout)findViewById(R.id.relative_online_count_view);
		
		txt_practice_detail_header = (TextView)findViewById(R.id.txt_practice_detail_header);
		txt_online_type_lawyers = (TextView)findViewById(R.id.txt_online_practice_lawyers);
		txt_content = (TextView)findViewById(R.id.txt_detail_description);
		
		// These extra keys are the ones User_Select_Practice_Area puts on its intent.
		state_id = getIntent().getExtras().getString("state_id");
		str_type_id = getIntent().getExtras().getString("id");
		str_type_name = getIntent().getExtras().getString("type_name");
		str_content = getIntent().getExtras().getString("content");
		
		txt_practice_detail_header.setText(str_type_name);
		txt_content.setText(str_content);
		
		
		
		// The online count text is only written in onPostExecute, once this request ends.
		new HTTP_CALL_Practice_Area_OnLine().execute();
		
		relative_online_count_view.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) 
			{
				// A count of zero, which is also what a failed request leaves, makes the tap do
				// nothing. Otherwise the whole response is passed on, including lawyers who are
				// offline or of other types.
				if(online_type_count>0)
				{
					startActivity(new Intent(User_Practice_Area_detail.this,State_Selection_Lawyer_list.class).putExtra("response", str_response));
				}
			}
		});
	}
	
private class HTTP_CALL_Practice_Area_OnLine extends AsyncTask<String,Void,String>
{

	protected String doInBackground(String... urls)
	{
			
			try 
			{
				// The count is reset before the fetch, so a failed one leaves no count of another.
				online_type_count = 0;
				// The ids are appended to the query unencoded.
				String url = getResources().getString(R.string.App_url)+"filter_lawyer_list.php/?userid="+MainActivity._id+"&type_id="+str_type_id+"&state_id="+state_id;
				DefaultHttpClient httpclient = new DefaultHttpClient();
			    HttpGet httpget = new HttpGet(url);
			    HttpResponse response = httpclient.execute(httpget);

				HttpEntity resEntityGet = response.getEntity();
				str_response = EntityUtils.toString(resEntityGet);
				
				JSONArray jarray = new JSONArray(str_response);
				for(int i=0;i<jarray.length();i++)
				{
					JSONObject jobj = jarray.getJSONObject(i);
					
					// Matches on type name rather than id, without regard to case, so an entry
					// named "family law" counts toward "Family Law".
					if(jobj.getString("type_name").equalsIgnoreCase(str_type_name))
					{
						if(jobj.getString("online_status").equalsIgnoreCase("Y"))
						{
							online_type_count++;
						}
					}
				}
								
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
				
		return "";
	}
	protected void onPostExecute(String result) 
	{
		mProgressDialog.dismiss();
		// With 3 matches this reads "Currently 3 Lawyer/s Online". If parsing fails partway, it
		// shows what was counted before the failure, and 0 when the request itself fails.
		txt_online_type_lawyers.setText("Currently "+online_type_count+" Lawyer/s Online");
		
		
	}
	protected void onPreExecute() 
	{
		mProgressDialog = ProgressDialog.show(User_Practice_Area_detail.this, "", "Loading. . .");
	}
	protected void onProgressUpdate(Void... values) 
	{
		
	}
}
}
