/*
 * Lists the signed-in lawyer's states. onCreate starts an AsyncTask that shows a progress dialog
 * and clears the list on the UI thread, then GETs lawyer_states.php with MainActivity._id on a
 * background thread and adds each state_name from the returned JSON array. onPostExecute dismisses
 * the dialog and binds the collected names to the ListView.
 */
package com.evvorix.lawyer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Lawyer_state_name_activity extends MasterReceiver 
{
	ArrayList<String> state_name = new ArrayList<String>();
	
	ListView list_states;
	ProgressDialog mProgressDialog;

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
		setContentView(R.layout.lawyer_states_activity);
		
		context = this;
		
		list_states = (ListView)findViewById(R.id.list_states);
		new HTTP_CALL_States_List().execute();
	}
	
	private class HTTP_CALL_States_List extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(Lawyer_state_name_activity.this, "", "Loading. . .");
			// Cleared on the UI thread before the background fill, so running the task again does
			// not duplicate entries.
			state_name.clear();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				String url = getResources().getString(R.string.App_url) + "lawyer_states.php/?id="+ MainActivity._id;
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				String response = EntityUtils.toString(httpEntity);
				// The reply must be a JSON array of objects that each carry state_name. On any
				// error the names parsed so far stay and the rest are skipped; for example, a
				// failure at the third element leaves two.
				JSONArray jarray = new JSONArray(response);
				for(int i = 0; i < jarray.length(); i++)
				{
					JSONObject jobj = jarray.getJSONObject(i);
					state_name.add(jobj.getString("state_name"));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// The result string is not used; onPostExecute reads state_name directly.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// Each row uses list_text_layout, with the name placed in textView1.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(Lawyer_state_name_activity.this, R.layout.list_text_layout,R.id.textView1, state_name);
			list_states.setAdapter(adapter);
		}
	}
}
