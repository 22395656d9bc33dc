/*
 * Sends free-text feedback from the signed-in user to the server and reports the outcome in a
 * toast. The submit click rejects empty text, copies the text into str_feedback and starts
 * HTTP_CALL_Feedback. That task sends the text as a URL-encoded query parameter in a GET request
 * and stores the reply body in str_response. onPostExecute then reads str_response on the UI
 * thread to decide which toast to show.
 */
package com.evvorix.client;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import java.net.URLEncoder;

import net.simonvt.widget.MenuDrawerManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class User_Feedback extends MasterMenuActivity {

	
	ImageView btn_menu;
	String str_response,str_feedback;
	ProgressDialog mProgressDialog;
	EditText edt_feedback;
	Button btn_submit_feedback;
	
	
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
		mMenuDrawer.setContentView(R.layout.user_feedback);
		mMenuDrawer.setMenuView(R.layout.client_menu_layout);
		
		edt_feedback = (EditText)findViewById(R.id.edt_feedback);
		btn_submit_feedback = (Button)findViewById(R.id.btn_submit_feedback);
		
		btn_submit_feedback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) 
			{
				String typed_feedback = edt_feedback.getText().toString();
				// Only empty text is refused; a single space has length 1 and is sent.
				if(typed_feedback.length()>0)
				{
					// Kept in a field because doInBackground reads it on the worker thread.
					str_feedback = typed_feedback;
					new HTTP_CALL_Feedback().execute();
				}
				else
				{
					Toast.makeText(User_Feedback.this, "Please enter feedback text before submit", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		btn_menu = (ImageView)findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) 
			{
				mMenuDrawer.toggleMenu();
			}
		});
		
		menuIntialization(User_Feedback.this);
		
		HTTP_Get_Online_Lawyer_Count();
		
	}
	private class HTTP_CALL_Feedback extends AsyncTask<String,Void,String>
	{

		protected String doInBackground(String... urls) 
		{
			
			try 
			{
				
				// Encoding the text as UTF-8 keeps spaces and '&' from breaking the query; for
				// example "a&b c" is sent as "a%26b+c".
				String url = getResources().getString(R.string.App_url)+"feedback_list.php/?userid="+MainActivity._id+"&feedback="+URLEncoder.encode(str_feedback, "UTF-8");
				
				DefaultHttpClient httpclient = new DefaultHttpClient();
			    HttpGet httpget = new HttpGet(url);
			    HttpResponse response = httpclient.execute(httpget);

				HttpEntity resEntityGet = response.getEntity();
				str_response = EntityUtils.toString(resEntityGet);
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// An empty response makes onPostExecute show the failure toast.
				str_response = "";
			}
				
			return "";
		}
		protected void onPostExecute(String result) 
		{
			mProgressDialog.dismiss();
			// Only a body that is exactly "success", in any letter case, counts as success;
			// "success" followed by a newline or any extra text is reported as a failure.
			if("success".equalsIgnoreCase(str_response))
			{
				// The box is cleared only on success, so after a failure the typed text stays for
				// another try.
				edt_feedback.setText("");
				Toast.makeText(User_Feedback.this, "Your feedback has been submited successfully", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(User_Feedback.this, "Something went wrong,please try again", Toast.LENGTH_LONG).show();
			}
			
		}
		protected void onPreExecute() 
		{
			mProgressDialog = ProgressDialog.show(User_Feedback.this, "", "Loading. . .");
		}
		protected void onProgressUpdate(Void... values) 
		{
		}
	}
	
}
