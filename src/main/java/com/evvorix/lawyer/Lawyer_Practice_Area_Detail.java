/*
 * Shows one practice area's name and note, taken from the type_name and note extras, on the
 * lawyer's side. It extends MasterReceiver, the lawyer's side of the video call, keeps the screen
 * on, and sets the inherited context field to itself in onCreate.
 */
package com.evvorix.lawyer;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.tornelix.MyApplication;
import com.tornelix.R;

public class Lawyer_Practice_Area_Detail extends MasterReceiver 
{
	TextView txt_pa_header,txt_note;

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
		// Keeps the display awake, as every lawyer screen shown here does.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lawyer_practice_area_detail);
		
		context = this;
		
		txt_pa_header = (TextView)findViewById(R.id.txt_pa_header);
		txt_note = (TextView)findViewById(R.id.txt_note);
		
		// getExtras() is dereferenced without a check, so callers must pass extras.
		txt_pa_header.setText(getIntent().getExtras().getString("type_name"));
		txt_note.setText(getIntent().getExtras().getString("note"));
	}
}
