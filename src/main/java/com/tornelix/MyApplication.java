package com.tornelix;

import android.app.Application;

/**
 * The application. Screens report onResume and onPause here, so the push service knows whether
 * a screen of the app is in front.
 */
public class MyApplication extends Application 
{
	private static boolean activityVisible;

	public static boolean isActivityVisible() 
	{
		return activityVisible;
	}

	public static void activityResumed() 
	{
		activityVisible = true;
	}

	public static void activityPaused() 
	{
		activityVisible = false;
	}
}
