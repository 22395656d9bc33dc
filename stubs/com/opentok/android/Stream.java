// Stand-in for the video service's Stream: one published stream, known by its id.
package com.opentok.android;

import java.util.UUID;

public class Stream
{
	String streamId = UUID.randomUUID().toString();

	public String getStreamId()
	{
		return streamId;
	}
}
