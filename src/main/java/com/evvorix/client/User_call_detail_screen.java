/*
 * Shows one caller's details passed in by Intent extras and lets the user rate or email them.
 * onCreate copies the extras into fields, fills the text views, loads the picture through
 * ImageLoader and seeds the rating bar, whose listener keeps temp_rating current. The submit
 * button sends the rating with the caller id and MainActivity._id in a background GET, and the
 * email button opens a mail chooser addressed to the caller. Back returns to User_Call_History,
 * and onDestroy clears the loader's cache.
 */
package com.evvorix.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelix.ImageLoader;
import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class User_call_detail_screen extends Activity {
	ImageView image_caller;
	RatingBar rate_caller;
	TextView txt_address,txt_caller_name,txt_email_address,txt_time,txt_type_name;
	Button btn_submit,btn_email;
	ProgressDialog 	mProgressDialog;
	String str_user_id,
		   str_location,
		   str_email,
		   str_name,
		   str_pic,
		   str_time,
		   str_type_name;
	int density;
	ImageLoader obj_imageLoader;
	/**
	 * Rating to send; starts from the caller_rate extra and follows each change of the bar.
	 */
	float temp_rating;
	@Override
    protected void onDestroy() {
        super.onDestroy();
        obj_imageLoader.clearCache();
    }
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
		setContentView(R.layout.user_call_detail_screen);
		
		image_caller=(ImageView)findViewById(R.id.image_cust_info_user);
		rate_caller=(RatingBar)findViewById(R.id.rating_bar_caller);
		txt_address=(TextView)findViewById(R.id.txt_address);
		txt_caller_name=(TextView)findViewById(R.id.txt_caller_name);
		txt_email_address=(TextView)findViewById(R.id.txt_email_address);
		txt_time=(TextView)findViewById(R.id.txt_time);
		txt_type_name=(TextView)findViewById(R.id.txt_type_name_detail);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new task, so repeated taps send the rating again.
				new HTTP_CALL_History_Detail_Rating().execute();
			}
		});
		btn_email=(Button)findViewById(R.id.btn_email);
		btn_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty address, as given by the caller_email extra, shows a message instead of
				// opening mail.
				if(str_email.length()>0){
					String[] TO = {str_email};
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Lawyer_ondemand");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""); 
					// With no app able to handle ACTION_SEND, startActivity throws
					// ActivityNotFoundException and a message is shown instead.
					try {
				    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					}
					catch (ActivityNotFoundException ex) {
					Toast.makeText(User_call_detail_screen.this, 
					"There is no email client installed.", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(User_call_detail_screen.this, 
					"There is no email address available", Toast.LENGTH_SHORT).show();
				}				
				}
		});
		rate_caller.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// Stored whatever fromUser is, so submit sends the bar's latest value.
				temp_rating=rating;
			}
		});
		// The screen expects to be opened with these extras; getExtras returns null otherwise and
		// the calls below fail.
		str_user_id=getIntent().getExtras().getString("caller_id");
		str_location=getIntent().getExtras().getString("caller_location");
		str_email=getIntent().getExtras().getString("caller_email");
		str_name=getIntent().getExtras().getString("caller_name");
		str_pic=getIntent().getExtras().getString("caller_image");
		str_time=getIntent().getExtras().getString("caller_time");
		str_type_name=getIntent().getExtras().getString("type_name");
		// Bundle.getFloat gives 0 when caller_rate is absent, so the bar then starts empty.
		temp_rating=getIntent().getExtras().getFloat("caller_rate");
		
		// The density in dpi is handed to the loader together with the URL.
		density=getResources().getDisplayMetrics().densityDpi;
		obj_imageLoader=new ImageLoader(User_call_detail_screen.this);
		image_caller.setTag(str_pic);
		obj_imageLoader.DisplayImage(str_pic, User_call_detail_screen.this,image_caller,density);
		
		txt_address.setText(str_location);
		txt_caller_name.setText(str_name);
		txt_email_address.setText(str_email);
		txt_time.setText(str_time);
		txt_type_name.setText(str_type_name);
		rate_caller.setRating(temp_rating);
	}
	private class HTTP_CALL_History_Detail_Rating extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {	
			try {
				// temp_rating is joined as Java float text: a rating of 4 becomes rate=4.0 and one
				// of 3.5 becomes rate=3.5.
				String link=getResources().getString(R.string.App_url)+"favourites.php/?lawyer_id="+str_user_id+"&userid="+MainActivity._id+"&rate="+temp_rating;
				DefaultHttpClient httpClient=new DefaultHttpClient();
				HttpGet httpGet=new HttpGet(link);
				HttpResponse response=httpClient.execute(httpGet);
				HttpEntity http_entity=response.getEntity();
				// The response body is read and discarded; failures are only printed, so the user
				// sees no error.
				EntityUtils.toString(http_entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onPreExecute() {
		// Shown on the UI thread and dismissed in onPostExecute whether the request worked or not.
		mProgressDialog=ProgressDialog.show(User_call_detail_screen.this, "", "Loading. . .");
		}
		@Override
		protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}	
	}
	@Override
	public void onBackPressed() {		
		// After the default back handling, the activity is finished and User_Call_History is
		// started again.
		super.onBackPressed();
		finish();
		startActivity(new Intent(User_call_detail_screen.this, User_Call_History.class));
	}	
}
