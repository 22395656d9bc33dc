/*
 * Runs the receiving side of a one-to-one OpenTok video call: it fetches session credentials from
 * the app server and connects, and when a caller's stream arrives it shows a full-screen ringing
 * dialog with the caller's name and circular photo. Accepting publishes local audio and video,
 * subscribes to the caller and starts an elapsed-time display; declining, ending or a dropped
 * stream disconnects and reports to the server. Each server request runs on its own thread and
 * posts a numbered message to the handler, which does the UI work and starts the next request, so
 * one call's end chains into new credentials and a new connection. Shared state lives in fields
 * read by these callbacks, including a static session and context, and OpenTokConfig's static
 * session id and token are set before connecting and cleared when a call ends.
 */
package com.evvorix.lawyer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelix.MainActivity;
import com.tornelix.OpenTokConfig;
import com.tornelix.R;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as its own session, publisher and subscriber-video listener, so OpenTok callbacks land on
 * the fields below; those callbacks and the handler messages drive each other rather than one
 * method running the whole call.
 */
public class MasterReceiver extends Activity implements
		Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.VideoListener
{

	/**
	 * Static, so one session is shared across instances; null means not connected, the only state
	 * in which sessionConnect builds a new one.
	 */
	static Session mSession;
	Publisher mPublisher;
	/**
	 * Remote streams in arrival order; index 0 is the one subscribed to once the publisher's own
	 * stream exists.
	 */
	ArrayList<Stream> mStreams=null;

	RelativeLayout mPublisherViewContainer,mSubscriberViewContainer,rel_timer_bg;
	Subscriber mSubscriber;
	LinearLayout linear_end_call,linear_call_view;
	ProgressBar mLoadingSub;
	ProgressDialog mProgressDialog;
	static Context context;
	Bitmap bitmap_circle_image;
	AudioManager audioManager;
	/**
	 * Screen densityDpi, read once in onCreate and used to pick the caller photo size.
	 */
	int density;
	MediaPlayer mPlayer;
	ImageView image_receiver_dialog;
	Button btn_accept,btn_decline,btn_end_call;
	Dialog dialog;
	/**
	 * True only while the incoming-call dialog is up; a photo result that arrives while it is
	 * false is dropped.
	 */
	boolean isDialogShowing_flag;
	TextView txt_calling_name,txt_receiver_timer;
	myCounter obj_mycounter=null;
	/**
	 * Seconds elapsed since the subscriber connected, advanced by one on each myCounter tick.
	 */
	long timer_value;
	Paint borderPaint;
	String caller_id, caller_name, caller_image, call_duration, caller_device_token,call_id;
	String session_id,token;
	/**
	 * Decides whether onDisconnected sends the push disconnect: onConnected sets it true and
	 * onStreamDropped sets it false.
	 */
	boolean stream_dropped_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created here because onStreamReceived, unsubscribeFromStream and onDisconnected use it
		// without null checks.
		mStreams = new ArrayList<Stream>();

		density = getResources().getDisplayMetrics().densityDpi;
		stream_dropped_flag=true;

	}

	/**
	 * Builds the incoming-call dialog, binds every view the call later uses, starts the looping
	 * ringtone and wires the three buttons. The view fields are filled only here, so callbacks
	 * that touch them, such as onStreamCreated or call_Disconnected, assume this ran first.
	 */
	private void showReceiverDialog()
	{
		try {
			dialog = new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.receiver_call_layout);
			// Not cancelable, so the back key cannot close it; only the decline button and
			// call_Disconnected dismiss it.
			dialog.setCancelable(false);
			dialog.show();
			isDialogShowing_flag=true;

			mPublisherViewContainer = (RelativeLayout)dialog.findViewById(R.id.publisherview);
			mSubscriberViewContainer = (RelativeLayout)dialog.findViewById(R.id.subscriberview);
			mLoadingSub = (ProgressBar)dialog.findViewById(R.id.loadingSpinner);
			linear_call_view = (LinearLayout)dialog.findViewById(R.id.linear_call_layout);
			btn_accept = (Button) dialog.findViewById(R.id.btn_accept);
			btn_decline = (Button) dialog.findViewById(R.id.btn_decline);
			txt_calling_name = (TextView) dialog.findViewById(R.id.txt_calling_name);
			image_receiver_dialog = (ImageView) dialog.findViewById(R.id.image_calling_view);
			linear_end_call = (LinearLayout) dialog.findViewById(R.id.linear_end_call);
			rel_timer_bg = (RelativeLayout) dialog.findViewById(R.id.rel_timer_bg);
			txt_receiver_timer = (TextView) dialog.findViewById(R.id.txt_receiver_timer);
			btn_end_call = (Button) dialog.findViewById(R.id.btn_endcall);



			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// Sets media volume to index 5 before the ringtone plays; flag 0 shows no volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5 , 0);
			mPlayer = MediaPlayer.create(MasterReceiver.this, R.raw.add);
			mPlayer.start();

			// Loop the ringtone until the call is accepted or declined
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					mPlayer.start();
				}
			});

			btn_accept.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Publishes only once; a second tap finds mPublisher set, and with mPlayer
					// already null it only repeats the receive request.
					if (mPublisher == null) {
						mPublisher = new Publisher(context, "publisher");
						mPublisher.setPublishAudio(true);
						mPublisher.setPublishVideo(true);
						mPublisher.setPublisherListener(MasterReceiver.this);
						// When the publisher's stream goes live, onStreamCreated hides the call
						// buttons and subscribes to the caller.
						mSession.publish(mPublisher);
					}

					// Released and nulled so the completion listener cannot restart it and the
					// later cleanup paths skip it.
					if(mPlayer!=null){
						mPlayer.stop();
						mPlayer.release();
						mPlayer=null;
					}

					// Its reply arrives as message 1, which calls sessionConnect; with mSession
					// already set that only copies the stored session_id and token into
					// OpenTokConfig.
					HTTP_GET_Receive_Call();

				}
			});


			btn_decline.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Decline leaves stream_dropped_flag as onConnected set it, so the
					// onDisconnected that follows this disconnect sends the push disconnect and
					// starts the next session cycle.
					linear_call_view.setVisibility(View.GONE);
					if (mSession != null)
					{
						mSession.disconnect();
					}
					if(mPlayer!=null){
						mPlayer.stop();
						mPlayer.release();
						mPlayer=null;
					}
					isDialogShowing_flag=false;
					dialog.dismiss();

					OpenTokConfig.SESSION_ID=null;
					OpenTokConfig.TOKEN=null;
				}
			});

			btn_end_call.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Ends the call as a dropped stream does: no decline push, one new session.
					onStreamDropped(mSession, null);
				}
			});


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows a progress dialog on the calling thread, so it must be called from the main thread,
	 * then fetches this lawyer's session id and token in the background. Message 1 follows even
	 * when the request or parsing fails, and then session_id and token keep their previous values.
	 */
	public void HTTP_lawyer_status_CALL()
	{
		mProgressDialog = ProgressDialog.show(MasterReceiver.context, "","Loading. . .");
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String url = getResources().getString(R.string.App_url) + "lawyer_status.php/?id="+MainActivity._id;
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity http_entity = response.getEntity();
					String response_text = EntityUtils.toString(http_entity);
					Log.d("response", "lawyer_status : " + response_text);

					JSONObject jobj = new JSONObject(response_text);
					 session_id = jobj.getString("session_id");
					 token= jobj.getString("token");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}

		});
		t.start();

	}
	/**
	 * Connects only when no session exists; otherwise it returns without effect, so repeated
	 * message 1 deliveries cannot open a second session. The connection result comes back through
	 * onConnected, and the caller's stream through onStreamReceived.
	 */
	private void sessionConnect()
	{
		if (mSession == null)
		{
			mSession = new Session(MasterReceiver.context, OpenTokConfig.API_KEY,OpenTokConfig.SESSION_ID);
			mSession.setSessionListener(MasterReceiver.this);
			mSession.connect(OpenTokConfig.TOKEN);

		}
	}

	/**
	 * Loads the caller record for the incoming call, making the photo path absolute by prefixing
	 * App_url. Message 0 is sent even on failure, so the dialog can show the previous caller's
	 * name and photo.
	 */
	private void HTTP_GET_Miss_Call_list()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String url = getResources().getString(R.string.App_url) + "miscall_list.php/?id="+MainActivity._id;
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity http_entity = response.getEntity();
					String response_text = EntityUtils.toString(http_entity);

					JSONObject jobj = new JSONObject(response_text);
					call_id = jobj.getString("id");
					caller_id = jobj.getString("user_id");
					caller_name = jobj.getString("user_name");
					caller_image = getResources().getString(R.string.App_url) + jobj.getString("user_pic");
					caller_device_token = jobj.getString("deviceToken");

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}

		});
		t.start();

	}

	/**
	 * Tells the server the call was picked up; the reply body is not read, and message 1 follows
	 * whether or not the request succeeded.
	 */
	private void HTTP_GET_Receive_Call()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String url = getResources().getString(R.string.App_url)+"recieve_call.php/?id="+MainActivity._id;
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					response.getEntity();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		});
		t.start();
	}

	/**
	 * Downloads caller_image, scales it to a density-dependent square, rings it with the border
	 * paint and crops it to a circle into bitmap_circle_image. Message 5 follows whether or not
	 * this succeeds, and the previous image stays in place if anything throws.
	 */
	private void HTTP_Get_Url_Dialog_Image()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				Bitmap bitmap = null;
				try
				{
					URL url1 = new URL(caller_image);
					HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
					connection.setDoInput(true);
					connection.connect();

					InputStream input = connection.getInputStream();
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();

					// Scaled sizes depend on screen density. 160 and 240 both use 100px with
					// radius 50, 320 uses 166px with radius 83, and 480 uses 224px with radius
					// 112, which other densities take too. The radius is always half the side, so
					// the ring touches each edge.
					switch (density)
					{
					case DisplayMetrics.DENSITY_MEDIUM:

						int width = 100;
						int height = 100;
						bitmap = Bitmap.createScaledBitmap(myBitmap, width, height, true);
						Canvas canvas = new Canvas(bitmap);
						int radius = 50;
						canvas.drawCircle(radius , radius , radius , getBorderPaint());

						break;
					case DisplayMetrics.DENSITY_HIGH:
						int width1 = 100;
						int height1 = 100;
						bitmap = Bitmap.createScaledBitmap(myBitmap, width1, height1, true);
						Canvas canvas1 = new Canvas(bitmap);
						int radius1 = 50;
						canvas1.drawCircle(radius1 , radius1 , radius1 , getBorderPaint());

						break;
					case DisplayMetrics.DENSITY_XHIGH:
						int width2 = 166;
						int height2 = 166;
						bitmap = Bitmap.createScaledBitmap(myBitmap, width2, height2, true);

						Canvas canvas2 = new Canvas(bitmap);
						int radius2 = 83;
						canvas2.drawCircle(radius2 , radius2 , radius2 , getBorderPaint());
						break;
					case DisplayMetrics.DENSITY_XXHIGH:
					default:
						int width3 = 224;
						int height3 = 224;
						bitmap = Bitmap.createScaledBitmap(myBitmap, width3, height3, true);
						Canvas canvas3 = new Canvas(bitmap);
						int radius3 = 112;
						canvas3.drawCircle(radius3 , radius3 , radius3 , getBorderPaint());

						break;
					}

					// A picture that does not decode leaves no scaled image to crop
					if (bitmap != null) {
						bitmap_circle_image = getCroppedBitmap(bitmap);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(5);
			}
		});
		t.start();
	}
	/**
	 * Created lazily and reused for every ring; stroke width 0 draws a hairline one pixel wide at
	 * any scale.
	 */
	public Paint getBorderPaint()
	{
		if (borderPaint == null)
		{
			borderPaint = new Paint();
			borderPaint.setARGB(255, 255, 255, 255);
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(0);
		}
		return borderPaint;
	}
	/**
	 * Returns a new ARGB bitmap in which only the inscribed circle keeps the source pixels: an
	 * opaque disc is drawn first, then SRC_IN paints the source only where that disc is. For a 100
	 * by 100 input the disc is centred at 50,50 with radius 50, and the corners stay transparent.
	 * The radius comes from the width, so a non-square input is cut by a circle sized to its
	 * width.
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// Starts fully transparent so pixels outside the disc stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// The disc color only supplies alpha for SRC_IN; its RGB never shows in the result.
		paint.setColor(0xff424242);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	// Message codes: 0 caller info loaded, 1 session credentials ready, 2 push disconnect sent,
	// 3 duration updated, 4 new session created, 5 caller image ready
	private Handler handler = new Handler()
	{
		// Created with the activity, so worker threads post here and the view changes happen on
		// the activity's thread. Most messages also start the next request: 0 loads the photo, 2
		// and 3 request a new session, 4 refetches credentials, and 1 connects.
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				try {
					txt_calling_name.setText("calling... "+caller_name);
					HTTP_Get_Url_Dialog_Image();
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
			else if(msg.what==5){
				// Ignored once the dialog is gone, so a photo that arrives after decline or end
				// touches no view.
				if(isDialogShowing_flag){

				if(bitmap_circle_image!=null){
					image_receiver_dialog.setAdjustViewBounds(true);
					Drawable d = new BitmapDrawable(getResources(), bitmap_circle_image);
					image_receiver_dialog.setBackgroundDrawable(d);
				}
				}
			}
			else if(msg.what==2){
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}

				// After the push disconnect, requests a new session, whose completion (message 4)
				// refetches credentials.
				HTTP_Start_New_Session_Call();
			}
			else if(msg.what==4){
				HTTP_lawyer_status_CALL();
			}

			else if(msg.what==3){
				HTTP_Start_New_Session_Call();

			}
			else if (msg.what == 1)
			{
				mProgressDialog.dismiss();
				// Credentials go into OpenTokConfig before sessionConnect, which reads them to
				// build and connect the session.
				OpenTokConfig.SESSION_ID=session_id;
				OpenTokConfig.TOKEN=token;
				sessionConnect();


			}
		}
	};
	@Override
	public void onConnected(com.opentok.android.Session session) {
		// Re-arms the push-disconnect path after each successful connect.
		stream_dropped_flag=true;

	}
	@Override
	public void onDisconnected(com.opentok.android.Session session) {
		Log.d("LOD", "Lawyer Disconnected from the session.");
		// Views are removed before the references are nulled, since afterwards the publisher and
		// subscriber views could no longer be reached.
		if (mPublisher != null) {
			mPublisherViewContainer.removeView(mPublisher.getView());
		}

		if (mSubscriber != null) {
			mSubscriberViewContainer.removeView(mSubscriber.getView());
		}

		mPublisher = null;
		mSubscriber = null;
		mStreams.clear();
		// This is false when onStreamDropped ended the call (a dropped stream or End) and chose the
		// follow-up request, or when the lawyer logged out. Skipping here keeps those paths from
		// also sending the push-disconnect and starting a second session cycle.
		if(stream_dropped_flag){
			// Nulled so sessionConnect can build a fresh session later in the message chain.
			mSession = null;


			// Notifies the caller's device, by caller_id and caller_device_token, that the call
			// ended; message 2 then starts the new-session chain.
			HTTP_Call_dis_for_push();
		}

	}
	@Override
	public void onError(com.opentok.android.Session session, OpentokError error) {

	}
	@Override
	public void onStreamDropped(com.opentok.android.Session session, Stream stream) {
		Log.d("LOD", "Lawyer on Stream dropped");

		if (mSession != null) {
			mSession.disconnect();
			mSession = null;
		}
		if(mPlayer!=null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer=null;
		}


		if(obj_mycounter!=null){
			obj_mycounter.cancel();
			obj_mycounter=null;
		}
		stream_dropped_flag=false;
		call_Disconnected();

	}
	@Override
	public void onStreamReceived(com.opentok.android.Session session, Stream stream) {
		mStreams.add(stream);
		showReceiverDialog();
		HTTP_GET_Miss_Call_list();


	}
	@Override
	public void onStreamCreated(PublisherKit arg0, Stream stream)
	{
		linear_call_view.setVisibility(View.GONE);
		attachPublisherView(mPublisher);
		subscribeToStream(mStreams.get(0));
	}
	@Override
	public void onStreamDestroyed(PublisherKit arg0, Stream stream)
	{
		if (mSubscriber != null)
		{
			unsubscribeFromStream(stream);

		}
	}

	@Override
	public void onError(PublisherKit arg0, OpentokError error)
	{

	}

	@Override
	public void onVideoDataReceived(SubscriberKit subscriber) {

	}
	@Override
	public void onVideoDisabled(SubscriberKit subscriber) {
		Toast.makeText(MasterReceiver.context, "Video disabled due to low bandwidth",Toast.LENGTH_LONG).show();
	}

	/**
	 * Creates a subscriber for one stream and subscribes through the shared session, so mSession
	 * must be non-null. The view, end-call button and timer appear only when its onConnected
	 * fires.
	 */
	private void subscribeToStream(Stream stream) {
		mSubscriber = new Subscriber(MasterReceiver.context, stream);
		mSubscriber.setVideoListener(this);
		mSubscriber.setSubscriberListener(new SubscriberKit.SubscriberListener() {
			@Override
			public void onError(SubscriberKit subscriber, OpentokError error) {
			}

			@Override
			public void onDisconnected(SubscriberKit subscriber) {
			}

			@Override
			public void onConnected(SubscriberKit subscriber) {
				mSubscriber = (Subscriber) subscriber;
				linear_end_call.setVisibility(View.VISIBLE);
				mLoadingSub.setVisibility(View.GONE);
				mSubscriber.setSubscribeToAudio(true);
				mSubscriber.setSubscribeToVideo(true);
				try {
					attachSubscriberView(mSubscriber);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Start the call duration timer, ticking once per second
				obj_mycounter=new myCounter(8000000, 1000);
				// Reset here so each call counts from its own connect time.
				timer_value=0;
				// The countdown lasts 8,000,000 ms in 1,000 ms steps, about 8000 ticks, so the
				// display stops advancing near 02:13:20 and onFinish changes nothing.
				obj_mycounter.start();

			}
		});

		mSession.subscribe(mSubscriber);
	}


	/**
	 * Used only as a one-second ticker: the remaining time is ignored and timer_value counts up
	 * instead.
	 */
	private class myCounter extends CountDownTimer{

		public myCounter(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{

		}
		@Override
		public void onTick(long millisUntilFinished)
		{
			// Counts ticks, not clock time, so each tick adds exactly one second to the display.
			timer_value=timer_value+1;
			getTimeFromSeconds(timer_value);
		}

	}


	/**
	 * Drops the stream from mStreams and, if it is the one being watched, tears down the
	 * subscriber and moves to the next remaining stream, if any. Requires mSubscriber to be
	 * non-null, which onStreamDestroyed checks.
	 */
	private void unsubscribeFromStream(com.opentok.android.Stream stream) {
		mStreams.remove(stream);
		if (mSubscriber.getStream().getStreamId().equals(stream.getStreamId())) {
			mSubscriberViewContainer.removeView(mSubscriber.getView());
			mSubscriber = null;
			if (!mStreams.isEmpty()) {
				subscribeToStream(mStreams.get(0));
			}
		}

	}

	/**
	 * Multiplies by the display scale factor and truncates; at density 2.0, 8 dp gives 16 px, and
	 * at 1.5 it gives 12 px.
	 */
	private int dpToPx(int dp)
	{
		double screenDensity = getResources().getDisplayMetrics().density;
		return (int) (screenDensity * dp);
	}

	/**
	 * Sizes the remote view to the full screen in pixels and asks OpenTok to fill it, which can
	 * crop the video to the screen's aspect.
	 */
	private void attachSubscriberView(com.opentok.android.Subscriber subscriber) {
		try
		{

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					getResources().getDisplayMetrics().widthPixels, getResources()
					.getDisplayMetrics().heightPixels);

			mSubscriberViewContainer.addView(subscriber.getView(), layoutParams);
			subscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Adds the local preview as a 280 by 210 box in raw pixels, while the 8 dp margins scale with
	 * density.
	 */
	private void attachPublisherView(com.opentok.android.Publisher publisher) {
		try
		{
			mPublisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					280, 210);

			// Pins the preview to the top-right corner.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.topMargin = dpToPx(8);
			layoutParams.rightMargin = dpToPx(8);
			mPublisherViewContainer.addView(mPublisher.getView(), layoutParams);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	// Formats the elapsed seconds as HH:MM:SS in the timer view
	private void getTimeFromSeconds(long total_seconds)
	{
		long Hours = 0;
		long Minutes = 0;
		long Seconds = 0;

		// Example: 3725 seconds gives 5 seconds, 62 minutes mod 60 = 2, and 1 hour, shown as
		// 01:02:05. Hours wrap at 24.
		Seconds = total_seconds % 60;
		Minutes = (total_seconds / 60) % 60;
		Hours = (total_seconds / 60 / 60) % 24;

		String str_hours = "" + Hours;
		String str_minutes = "" + Minutes;
		String str_seconds = "" + Seconds;

		// Each part below 10 gets a leading zero, so every field is two digits.
		if (Hours < 10)
		{
			str_hours = "0" + Hours;
		}
		if (Minutes < 10)
		{
			str_minutes = "0" + Minutes;
		}
		if (Seconds < 10)
		{
			str_seconds = "0" + Seconds;
		}
		String finalTime = str_hours + ":" + str_minutes + ":" + str_seconds;
		txt_receiver_timer.setText(finalTime);
	}

	/**
	 * Ends the call's UI: clears the shared credentials, saves the timer text as call_duration and
	 * closes the dialog. If the timer text is exactly 00:00:00 the duration report is skipped and
	 * a new session is requested directly; any other text is sent as the duration, and message 3
	 * then requests the new session.
	 */
	private void call_Disconnected()
	{
		OpenTokConfig.SESSION_ID=null;
		OpenTokConfig.TOKEN=null;

		call_duration = txt_receiver_timer.getText().toString();
		isDialogShowing_flag=false;
		dialog.dismiss();

		if(!call_duration.equals("00:00:00")){
			HTTP_Call_Update_duration();
		}

		else{
			HTTP_Start_New_Session_Call();
		}

	}

	/**
	 * Shows a wait dialog only when the static context is set; message 2 dismisses it once the
	 * push disconnect request finishes, whether or not it succeeded.
	 */
	private void HTTP_Call_dis_for_push()
	{
		if(context!=null){
			mProgressDialog = ProgressDialog.show(context, "","Please wait. . .");
		}

		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String url = getResources().getString(R.string.App_url) + "callDisforPush.php/?user_id="+caller_id+"&deviceToken="+caller_device_token;

					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					response.getEntity();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			}
		});
		t.start();


	}


	/**
	 * Reports the caller, this lawyer, the call id and the HH:MM:SS duration text as query values;
	 * message 3 follows even if the request fails.
	 */
	private void HTTP_Call_Update_duration()
	{

		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String url = getResources().getString(R.string.App_url) + "updateduration.php/?userid="+caller_id+"&lawyerid="+MainActivity._id+"&call_id="+call_id+"&duration="+call_duration;
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					response.getEntity();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(3);
			}
		});
		t.start();
	}
	/**
	 * Asks the server for a new token and session for this lawyer; the reply is only logged, and
	 * message 4 then fetches the session id and token through HTTP_lawyer_status_CALL.
	 */
	private void HTTP_Start_New_Session_Call()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String url = getResources().getString(R.string.App_url) + "Opentok-php/sample/get_token_session.php/?id="+MainActivity._id;

					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity http_entity = response.getEntity();
					String response_text = EntityUtils.toString(http_entity);
					Log.d("response", "call_new_session : " + response_text);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(4);
			}

		});
		t.start();
	}
}
