/*
 * Lists the practice-area types the server returns for the current lawyer and opens a detail
 * screen for the tapped one. An AsyncTask clears two parallel lists on the main thread, fills them
 * from the JSON array in the background, then binds the type names to the ListView. On a tap, the
 * note at the same index is passed along with the name.
 */
package com.evvorix.lawyer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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

public class Lawyer_Practice_Area extends MasterReceiver 
{
	/**
	 * type_name and note are filled together from each JSON object, so index i in both describes
	 * the same entry.
	 */
	ArrayList<String> type_name = new ArrayList<String>();
	ArrayList<String> note = new ArrayList<String>();
	
	ListView list_practice_area;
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
		setContentView(R.layout.lawyer_practice_area);
		
		context = this;
		
		list_practice_area = (ListView)findViewById(R.id.list_practice_area);
		list_practice_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long index) 
			{
				// position indexes both lists directly, since the adapter is built on the
				// type_name list itself.
				startActivity(new Intent(Lawyer_Practice_Area.this,Lawyer_Practice_Area_Detail.class).putExtra("type_name", type_name.get(position)).putExtra("note", note.get(position)));
			}
		});
		new HTTP_CALL_Type_List().execute();
	}
	
	private class HTTP_CALL_Type_List extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(Lawyer_Practice_Area.this, "", "Loading. . .");
			// Cleared on the main thread before the background fill starts, so a repeated load
			// does not append duplicates.
			type_name.clear();
			note.clear();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				String url = getResources().getString(R.string.App_url) + "lawyer_type_list.php/?id="+ MainActivity._id;
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				String response = EntityUtils.toString(httpEntity);
				JSONArray jarray = new JSONArray(response);
				for(int i = 0; i < jarray.length(); i++)
				{
					JSONObject jobj = jarray.getJSONObject(i);
					type_name.add(jobj.getString("typename"));
					note.add(jobj.getString("note"));
				}
			}
			catch(Exception e)
			{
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
			// The adapter wraps the type_name list, so an empty or partial list gives an empty or
			// short list view.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(Lawyer_Practice_Area.this, R.layout.list_text_layout,R.id.textView1, type_name);
			list_practice_area.setAdapter(adapter);
		}
	}
}
