// Stand-in for the video service's PublisherKit: this device's camera and microphone, published into
// a Session; its view is a plain view.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit
{
	public interface PublisherListener
	{
		void onStreamCreated(PublisherKit publisher, Stream stream);

		void onStreamDestroyed(PublisherKit publisher, Stream stream);

		void onError(PublisherKit publisher, OpentokError error);
	}

	Context context;
	String name;
	View view;
	Stream stream;
	PublisherListener listener;
	boolean publishAudio = true, publishVideo = true;
	String styleKey, styleValue;

	protected PublisherKit(Context context, String name)
	{
		this.context = context;
		this.name = name;
	}

	public void setPublisherListener(PublisherListener listener)
	{
		this.listener = listener;
	}

	public void setPublishAudio(boolean publishAudio)
	{
		// The flag is only stored and never read here, whereas the OpenTok SDK starts or stops
		// sending the audio.
		this.publishAudio = publishAudio;
	}

	public void setPublishVideo(boolean publishVideo)
	{
		this.publishVideo = publishVideo;
	}

	public void setStyle(String key, String value)
	{
		styleKey = key;
		styleValue = value;
	}

	public View getView()
	{
		if (view == null)
		{
			view = new View(context);
		}
		return view;
	}
}
