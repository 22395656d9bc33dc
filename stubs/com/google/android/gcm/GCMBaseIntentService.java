// Stand-in for the push service's GCMBaseIntentService: turns the service's intents into the app's
// callbacks (registration -> onRegistered, a push with extras "message" and "type" -> onMessage).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService-" + senderIds[0]);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction()))
		{
			// Every registration intent goes to onRegistered here, whereas the GCM library sends
			// "unregistered" extras to onUnregistered and "error" extras to onError.
			onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		}
		else if (ACTION_RECEIVE.equals(intent.getAction()))
		{
			onMessage(context, intent);
		}
	}
}
