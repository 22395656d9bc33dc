// Stand-in for the video service's SubscriberKit: the other side's stream, shown in a plain view once
// Session.subscribe connects it.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit
{
	public interface SubscriberListener
	{
		void onConnected(SubscriberKit subscriber);

		void onDisconnected(SubscriberKit subscriber);

		void onError(SubscriberKit subscriber, OpentokError error);
	}

	public interface VideoListener
	{
		void onVideoDataReceived(SubscriberKit subscriber);

		void onVideoDisabled(SubscriberKit subscriber);
	}

	Context context;
	Stream stream;
	View view;
	SubscriberListener subscriberListener;
	VideoListener videoListener;
	boolean subscribeToAudio = true, subscribeToVideo = true;
	String styleKey, styleValue;

	protected SubscriberKit(Context context, Stream stream)
	{
		this.context = context;
		this.stream = stream;
	}

	public void setSubscriberListener(SubscriberListener listener)
	{
		subscriberListener = listener;
	}

	/**
	 * The listener is only stored, and onVideoDataReceived and onVideoDisabled are never called
	 * here, whereas the OpenTok SDK calls them as video arrives or stops.
	 */
	public void setVideoListener(VideoListener listener)
	{
		videoListener = listener;
	}

	public void setSubscribeToAudio(boolean subscribeToAudio)
	{
		this.subscribeToAudio = subscribeToAudio;
	}

	public void setSubscribeToVideo(boolean subscribeToVideo)
	{
		this.subscribeToVideo = subscribeToVideo;
	}

	public void setStyle(String key, String value)
	{
		styleKey = key;
		styleValue = value;
	}

	public Stream getStream()
	{
		return stream;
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
