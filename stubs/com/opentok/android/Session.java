// Stand-in for the video service's Session: sessions with the same session id in one process meet.
// Every callback is posted to the main thread, as the service delivers them.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Session
{
	public interface SessionListener
	{
		void onConnected(Session session);

		void onDisconnected(Session session);

		void onError(Session session, OpentokError error);

		void onStreamReceived(Session session, Stream stream);

		void onStreamDropped(Session session, Stream stream);
	}

	static final HashMap<String, List<Session>> sessions = new HashMap<String, List<Session>>();

	Context context;
	String sessionId;
	SessionListener listener;
	List<Stream> published = new ArrayList<Stream>();

	/**
	 * The apiKey is ignored and no server is contacted, unlike the OpenTok SDK.
	 */
	public Session(Context context, String apiKey, String sessionId)
	{
		this.context = context;
		this.sessionId = sessionId;
	}

	public void setSessionListener(SessionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The token is never checked, so connect always reports onConnected, whereas the OpenTok SDK
	 * reports a bad token through onError.
	 */
	public void connect(String token)
	{
		synchronized (sessions)
		{
			List<Session> list = sessions.get(sessionId);
			if (list == null)
			{
				list = new ArrayList<Session>();
				sessions.put(sessionId, list);
			}
			list.add(this);
		}
		post(new Runnable()
		{
			public void run()
			{
				listener.onConnected(Session.this);
			}
		});
	}

	public void publish(final PublisherKit publisher)
	{
		final Stream stream = new Stream();
		publisher.stream = stream;
		published.add(stream);
		post(new Runnable()
		{
			public void run()
			{
				if (publisher.listener != null)
				{
					publisher.listener.onStreamCreated(publisher, stream);
				}
			}
		});
		for (final Session other : others())
		{
			post(new Runnable()
			{
				public void run()
				{
					other.listener.onStreamReceived(other, stream);
				}
			});
		}
	}

	public void subscribe(final SubscriberKit subscriber)
	{
		// This only reports onConnected, and no audio or video ever flows, unlike the OpenTok SDK.
		post(new Runnable()
		{
			public void run()
			{
				if (subscriber.subscriberListener != null)
				{
					subscriber.subscriberListener.onConnected(subscriber);
				}
			}
		});
	}

	public void disconnect()
	{
		List<Session> others = others();
		synchronized (sessions)
		{
			List<Session> list = sessions.get(sessionId);
			if (list == null || !list.remove(this))
			{
				return;
			}
			if (list.isEmpty())
			{
				sessions.remove(sessionId);
			}
		}
		post(new Runnable()
		{
			public void run()
			{
				listener.onDisconnected(Session.this);
			}
		});
		for (final Stream stream : published)
		{
			for (final Session other : others)
			{
				post(new Runnable()
				{
					public void run()
					{
						other.listener.onStreamDropped(other, stream);
					}
				});
			}
		}
		published.clear();
	}

	static void post(Runnable callback)
	{
		new Handler(Looper.getMainLooper()).post(callback);
	}

	// the other sessions connected under this session id
	List<Session> others()
	{
		synchronized (sessions)
		{
			List<Session> list = new ArrayList<Session>();
			if (sessions.containsKey(sessionId))
			{
				list.addAll(sessions.get(sessionId));
			}
			list.remove(this);
			return list;
		}
	}
}
