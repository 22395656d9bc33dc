/*
 * Shows one payment record picked in User_Transaction_History: onCreate reads the name, time,
 * duration, payment, payment_id and user_pic extras, writes them into text views and loads the
 * profile picture through ImageLoader at the screen's density.
 */
package com.evvorix.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelix.ImageLoader;
import com.tornelix.MyApplication;
import com.tornelix.R;

public class User_transaction_history_detail extends Activity {
	ImageView image_profile;
	String 	str_profile_image,
			str_call_time,
			str_duration,
			str_name,
			str_payment,
			str_payment_id;
	TextView txt_call_time,
			txt_duration,
			txt_name,
			txt_payment,
			txt_payment_id;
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
		setContentView(R.layout.user_transaction_history_detail);
		image_profile=(ImageView)findViewById(R.id.image_profile);
		txt_call_time=(TextView)findViewById(R.id.txt_call_time);
		txt_duration=(TextView)findViewById(R.id.txt_duration);
		txt_name=(TextView)findViewById(R.id.txt_lawyer_name);
		txt_payment=(TextView)findViewById(R.id.txt_payments);
		txt_payment_id=(TextView)findViewById(R.id.txt_payment_id);

		// Keys must match those put by User_Transaction_History's row click handler; the screen
		// expects to be opened with them.
		str_profile_image=getIntent().getExtras().getString("user_pic");
		str_call_time=getIntent().getExtras().getString("time");
		str_duration=getIntent().getExtras().getString("duration");
		str_name=getIntent().getExtras().getString("name");
		str_payment=getIntent().getExtras().getString("payment");
		str_payment_id=getIntent().getExtras().getString("payment_id");
		
		txt_call_time.setText(str_call_time);
		txt_duration.setText(str_duration);
		txt_name.setText(str_name);
		// The payment gets a dollar sign before it, the same way the list row shows it.
		txt_payment.setText("$"+str_payment);
		txt_payment_id.setText(str_payment_id);
		image_profile.setTag(str_profile_image);
		// The view's tag is set to the URL just before, as in the call detail screen, and the
		// loader is made for this one call.
		new ImageLoader(this).DisplayImage(str_profile_image, this, image_profile, getResources().getDisplayMetrics().densityDpi);
	}
}
