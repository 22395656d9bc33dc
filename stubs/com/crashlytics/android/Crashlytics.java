// Stand-in for the crash-report service's Crashlytics: there is no report server, so start does nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics
{
	public static void start(Context context)
	{
	}
}
