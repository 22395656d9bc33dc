// Stand-in for the video service's OpentokError: the error handed to the listeners' onError.
package com.opentok.android;

public class OpentokError
{
}
