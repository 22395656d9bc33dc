// Stand-in for the video service's Subscriber: the SubscriberKit the app builds for a received stream.
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit
{
	public Subscriber(Context context, Stream stream)
	{
		super(context, stream);
	}
}
