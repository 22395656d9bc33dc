/*
 * Takes the typed address and, when it is not empty, runs an AsyncTask that GETs
 * forgot_password.php with the address URL-encoded. The server's message field is then shown as a
 * long toast. Any failure replaces that message with a generic retry text, so the toast always has
 * text.
 */
package com.tornelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends the e-mail to the server, which mails the password, and shows the server's answer.
 */
public class ForgotPassword extends Activity 
{
	ProgressDialog mProgressDialog;
	EditText edt_email_id;
	Button btn_submit;
	String str_email, str_message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		edt_email_id = (EditText) findViewById(R.id.edt_email_id);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				str_email = edt_email_id.getText().toString();
				// Only emptiness is checked here; the address format is left to the server.
				if(str_email.length() > 0)
					new HTTP_Forgot_Password_CALL().execute();
				else
					Toast.makeText(ForgotPassword.this, "Please enter e-mail id", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private class HTTP_Forgot_Password_CALL extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() 
		{
			mProgressDialog = ProgressDialog.show(ForgotPassword.this, "", "Loading. . .");
		}

		@Override
		protected String doInBackground(String... arg0) 
		{
			try
			{
				// URL-encoding keeps characters such as + and @ from breaking the query; for
				// example, a+b becomes a%2Bb.
				String url = getResources().getString(R.string.App_url)+"forgot_password.php/?email="+URLEncoder.encode(str_email, "UTF-8");
				
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				String data = EntityUtils.toString(entity);
				
				// Written on the worker thread and read in onPostExecute, which AsyncTask runs
				// after doInBackground returns.
				str_message = new JSONObject(data).getString("message");
			}
			catch (Exception e) {
				str_message = "Something went wrong,please try again";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			mProgressDialog.dismiss();
			Toast.makeText(ForgotPassword.this, str_message, Toast.LENGTH_LONG).show();
		}
	}
}
