/*
 * Collects a new client's details from the sign-up form, checks them on the device and, if they
 * pass, sends them to the server on a background task. The button's listener copies the text
 * fields into the activity's str_ fields before starting HTTP_SignUp_CALL, which reads them off
 * the main thread. The task's outcome comes back through signup_auth and signup_message, not
 * through its return value. A success answer shows a toast and finishes the activity; any other
 * answer, or any failure, keeps the form open and shows the message.
 */
package com.tornelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvorix.client.TermsAndCondition;

import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Creates a client account. On success the screen closes and the sign-in form is back.
 */
public class SignUp extends Activity 
{
	ProgressDialog mProgressDialog;
	EditText edt_full_name, edt_username, edt_email, edt_password, edt_confirm_password, edt_address, edt_mobile;
	CheckBox chk_terms;
	TextView txt_terms;
	Button btn_signup;
	String str_name, str_username, str_email, str_password, str_address, str_phone;
	/**
	 * These start at "fail" and empty, and each request overwrites them; onPostExecute treats only
	 * an auth of "success", in any letter case, as a created account.
	 */
	String signup_auth = "fail", signup_message = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		
		edt_full_name = (EditText) findViewById(R.id.edt_full_name);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_confirm_password = (EditText) findViewById(R.id.edt_confirm_password);
		edt_address = (EditText) findViewById(R.id.edt_address);
		edt_mobile = (EditText) findViewById(R.id.edt_mobile);
		chk_terms = (CheckBox) findViewById(R.id.checkBox1);
		txt_terms = (TextView) findViewById(R.id.txt_terms);
		btn_signup = (Button) findViewById(R.id.btn_signup);
		
		txt_terms.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				startActivity(new Intent(SignUp.this, TermsAndCondition.class));
			}
		});
		
		btn_signup.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				str_name = edt_full_name.getText().toString();
				str_username = edt_username.getText().toString();
				str_email = edt_email.getText().toString();
				str_password = edt_password.getText().toString();
				str_address = edt_address.getText().toString();
				str_phone = edt_mobile.getText().toString();
				String confirm_pw = edt_confirm_password.getText().toString();
				
				// The checks run in this order and only the first failure is reported: with an
				// empty confirm field and an unchecked box, the user sees only "Please fill in all
				// fields". Lengths are of the raw text, so a field holding only spaces passes.
				if(str_name.length() <= 0 || str_username.length() <= 0 || str_email.length() <= 0 || str_password.length() <= 0
						|| confirm_pw.length() <= 0 || str_address.length() <= 0 || str_phone.length() <= 0)
				{
					Toast.makeText(SignUp.this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
				}
				else if(!confirm_pw.equals(str_password))
				{
					Toast.makeText(SignUp.this, "Password and confirm password did'nt match", Toast.LENGTH_SHORT).show();
				}
				else if(!chk_terms.isChecked())
				{
					Toast.makeText(SignUp.this, "Please accept Terms & conditions before sign up", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A new task is built for each click, because an AsyncTask instance can be
					// executed only once.
					new HTTP_SignUp_CALL().execute();
				}
			}
		});
	}
	
	private class HTTP_SignUp_CALL extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() 
		{
			mProgressDialog = ProgressDialog.show(SignUp.this, "", "Loading. . .");
		}

		@Override
		protected String doInBackground(String... arg0) 
		{
			try
			{
				// Every field except the password goes in the address, each URL-encoded so that
				// characters such as & or spaces cannot break the query. term_and_condition is
				// always Y, because the checkbox must be checked to reach this point.
				String url = getResources().getString(R.string.App_url)+"signup.php/?name="+URLEncoder.encode(str_name, "UTF-8")
						+"&username="+URLEncoder.encode(str_username, "UTF-8")+"&email="+URLEncoder.encode(str_email, "UTF-8")
						+"&address="+URLEncoder.encode(str_address, "UTF-8")
						+"&phone="+URLEncoder.encode(str_phone, "UTF-8")+"&term_and_condition=Y";
				
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				// The password travels alone in the form-encoded body, which keeps it out of the
				// request address.
				httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("password", str_password)), "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String data = EntityUtils.toString(entity);
				
				JSONObject jobj = new JSONObject(data);
				// getString throws when the answer has no auth key, and an answer that is not JSON
				// throws in the constructor; both land in the catch and show the generic message.
				// optString gives an empty message when that key is missing.
				signup_auth = jobj.getString("auth");
				signup_message = jobj.optString("message");
			}
			catch (Exception e) {
				signup_auth = "fail";
				signup_message = "Something went wrong,please try again";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			mProgressDialog.dismiss();
			if(signup_auth.equalsIgnoreCase("success"))
			{
				Toast.makeText(SignUp.this, "Your account has been created, please sign in", Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				Toast.makeText(SignUp.this, signup_message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
