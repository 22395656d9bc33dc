/*
 * Shows a caller's details to the lawyer: picture, rating, name, time, phone and e-mail, all from
 * the intent extras, plus one detail line chosen by showDetail. The buttons open the dialer, or an
 * e-mail chooser filled in with the address and the app name as subject. The layout comes from
 * layout_id, which a subclass can change before calling onCreate; showDetail is the hook a
 * subclass overrides to fill its layout's extra line.
 */
package com.evvorix.lawyer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelix.ImageLoader;
import com.tornelix.MyApplication;
import com.tornelix.R;

public class Lawyer_call_detail_screen extends MasterReceiver {
	ImageView image_caller;
	RatingBar rate_caller;
	TextView txt_caller_name,txt_time,txt_phone_number,txt_email_address;
	Button btn_call,btn_email;
	String str_name,
		   str_pic,
		   str_time,
		   str_phone,
		   str_email;
	ImageLoader obj_imageLoader;
	/**
	 * Read in onCreate, so a subclass must assign it before super.onCreate, as the missed-call
	 * screen does.
	 */
	int layout_id = R.layout.lawyer_call_detail_screen;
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
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(layout_id);
		// Sets the context field inherited from MasterReceiver.
		context = this;
		
		image_caller=(ImageView)findViewById(R.id.image_cust_info_user);
		rate_caller=(RatingBar)findViewById(R.id.rating_bar_caller);
		txt_caller_name=(TextView)findViewById(R.id.txt_caller_name);
		txt_time=(TextView)findViewById(R.id.txt_time);
		txt_phone_number=(TextView)findViewById(R.id.txt_phone_number);
		txt_email_address=(TextView)findViewById(R.id.txt_email_address);
		btn_call=(Button)findViewById(R.id.btn_call);
		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// str_phone is set later in onCreate, but clicks only arrive after onCreate
				// returns. An empty number shows a toast instead of dialing.
				if(str_phone.length()>0){
					// ACTION_DIAL opens the dialer with the number filled in; the user still
					// places the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str_phone)));
				}else{
					Toast.makeText(Lawyer_call_detail_screen.this, 
					"There is no phone number available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_email=(Button)findViewById(R.id.btn_email);
		btn_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(str_email.length()>0){
					String[] TO = {str_email};
					// EXTRA_EMAIL takes an array of addresses. The chooser lets the user pick a
					// mail app, and ActivityNotFoundException is caught when there is none.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""); 
					try {
				    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					}
					catch (ActivityNotFoundException ex) {
					Toast.makeText(Lawyer_call_detail_screen.this, 
					"There is no email client installed.", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(Lawyer_call_detail_screen.this, 
					"There is no email address available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		str_name=getIntent().getExtras().getString("caller_name");
		str_pic=getIntent().getExtras().getString("caller_image");
		str_time=getIntent().getExtras().getString("caller_time");
		str_phone=getIntent().getExtras().getString("caller_phone");
		str_email=getIntent().getExtras().getString("caller_email");
		
		obj_imageLoader=new ImageLoader(Lawyer_call_detail_screen.this);
		// DisplayImage also sets the tag to the URL; a downloaded picture is shown only while the
		// tag still matches.
		image_caller.setTag(str_pic);
		// density is inherited from MasterReceiver.
		obj_imageLoader.DisplayImage(str_pic, Lawyer_call_detail_screen.this,image_caller,density);
		
		txt_caller_name.setText(str_name);
		txt_time.setText(str_time);
		txt_phone_number.setText(str_phone);
		txt_email_address.setText(str_email);
		rate_caller.setRating(getIntent().getExtras().getFloat("caller_rate"));
		// Called last, once the layout is set, so an override can find its own view.
		showDetail();
	}

	// The line under the time: the caller's location here, the missed-call count on the missed-call screen
	void showDetail() {
		((TextView)findViewById(R.id.txt_address)).setText(getIntent().getExtras().getString("caller_location"));
	}
}
