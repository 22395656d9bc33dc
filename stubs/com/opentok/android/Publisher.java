// Stand-in for the video service's Publisher: the PublisherKit the app builds with a name.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit
{
	public Publisher(Context context, String name)
	{
		super(context, name);
	}
}
