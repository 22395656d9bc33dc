/*
 * Displays the terms and conditions layout and reports resume and pause to MyApplication, so the
 * push service counts it as a visible screen.
 */
package com.evvorix.client;

import android.app.Activity;
import android.os.Bundle;

import com.tornelix.MyApplication;
import com.tornelix.R;

/**
 * Shows the terms and conditions text.
 */
public class TermsAndCondition extends Activity 
{
	@Override
	protected void onResume() 
	{
		super.onResume();
		MyApplication.activityResumed();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MyApplication.activityPaused();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions);
	}
}
