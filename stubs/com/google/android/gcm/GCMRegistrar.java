// Stand-in for the push service's GCMRegistrar: register makes a registration id, keeps it, and hands it
// to the app's <package>.GCMIntentService as a registration intent, as the service does.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	/**
	 * Does nothing here, unlike the GCM library, which throws UnsupportedOperationException when
	 * the device lacks the Google services framework or runs too old an Android.
	 */
	public static void checkDevice(Context context)
	{
	}

	public static void checkManifest(Context context)
	{
		Intent intent = new Intent().setClassName(context, context.getPackageName() + ".GCMIntentService");
		if (context.getPackageManager().resolveService(intent, 0) == null)
		{
			throw new IllegalStateException("No " + intent.getComponent().getClassName() + " in the manifest");
		}
	}

	public static String getRegistrationId(Context context)
	{
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds)
	{
		String registration_id = "APA91" + UUID.randomUUID().toString().replace("-", "");
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registration_id).commit();

		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registration_id);
		context.startService(intent);
	}

	static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
