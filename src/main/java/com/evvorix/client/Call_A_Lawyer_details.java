/*
 * Shows a lawyer's profile from the intent extras, lets the client toggle the favourite flag, and
 * places a video call to the lawyer. Both network requests run on plain threads and report back to
 * one Handler by message code, so all UI work stays on the main thread. A call first fetches the
 * session id, token and call id, then opens a full-screen dialog, connects the OpenTok session and
 * publishes the camera. When the lawyer's stream connects, a one-second timer starts. Every way of
 * ending the call goes through call_Disconnected, which isDialogShowing_flag limits to one run per
 * dialog.
 */
package com.evvorix.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelix.ImageLoader;
import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.OpenTokConfig;
import com.tornelix.R;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The lawyer's profile with the favourite switch, and the client's side of the video call. The
 * lawyer's side is MasterReceiver.
 */
public class Call_A_Lawyer_details extends Activity implements
		Session.SessionListener, PublisherKit.PublisherListener
{
	// Set by GCMIntentService on a "calldis" push, when the lawyer declines the call.
	public static boolean call_dis_flag;

	/**
	 * Null until sessionConnect runs, and null again after onDisconnected or onStreamDropped, so
	 * the end-call paths check it before disconnecting.
	 */
	Session mSession;
	Publisher mPublisher;
	Subscriber mSubscriber;
	/**
	 * Streams received in the current session; onDisconnected clears the list.
	 */
	ArrayList<Stream> mStreams = new ArrayList<Stream>();
	RelativeLayout mPublisherViewContainer,mSubscriberViewContainer;
	LinearLayout linear_calling;
	TextView txt_desc_lawyer_name,txt_desc_practice_area,txt_description,txt_states,txt_sender_timer,txt_MarqueeText;
	RatingBar rating_bar_lawyer;
	ImageView image_lawyer;
	Button btn_favorite,btn_online_status,btn_end_call;
	Dialog dialog;
	/**
	 * isDialogShowing_flag is true from when the call dialog opens until call_Disconnected runs,
	 * and it gates both the decline polling and the one-time teardown. state_call comes from the
	 * extras and decides in go_Back whether the client list is restarted.
	 */
	boolean isDialogShowing_flag,state_call;
	ProgressDialog mProgressDialog;
	ImageLoader obj_imageLoader;
	int density;
	/**
	 * Null while the call is still ringing. It is set when the lawyer's stream connects, and that
	 * stops the decline polling in the handler.
	 */
	myCounter obj_mycounter=null;
	/**
	 * Elapsed seconds of the answered call, raised by one on each tick.
	 */
	long timer_value;
	/**
	 * fab_status holds the confirmed value; new_fab_status is the requested one, copied into
	 * fab_status only when the server answers success.
	 */
	String lawyer_id,lawyer_name,fab_status,online_status,new_fab_status;
	/**
	 * session_id, token and call_id are filled by the worker thread before message 0;
	 * call_duration is the timer text in HH:MM:SS form.
	 */
	String session_id,token,call_id,call_duration;

	@Override
	protected void onResume()
	{
		super.onResume();
		// Tells MyApplication that a screen of the app is visible; onPause below clears it again.
		MyApplication.activityResumed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyApplication.activityPaused();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_a_lawyer_detail);
		// Passed to ImageLoader, which decodes the picture at about 100 dp for this density.
		density = getResources().getDisplayMetrics().densityDpi;
		obj_imageLoader = new ImageLoader(this);

		// Callers must pass extras, because id, name, fab_status and online_status are read
		// without checks. fab_status and online_status are dereferenced below.
		Bundle extras = getIntent().getExtras();
		lawyer_id = extras.getString("id");
		lawyer_name = extras.getString("name");
		fab_status = extras.getString("fab_status");
		online_status = extras.getString("online_status");
		state_call = extras.getBoolean("state_call");

		txt_desc_lawyer_name = (TextView) findViewById(R.id.txt_desc_lawyer_name);
		txt_desc_practice_area = (TextView) findViewById(R.id.txt_desc_practice_area);
		txt_description = (TextView) findViewById(R.id.txt_description);
		txt_states = (TextView) findViewById(R.id.txt_states);
		rating_bar_lawyer = (RatingBar) findViewById(R.id.rating_bar_lawyer);
		image_lawyer = (ImageView) findViewById(R.id.imageView1);
		btn_favorite = (Button) findViewById(R.id.btn_favorite);
		btn_online_status = (Button) findViewById(R.id.btn_online_status);

		txt_desc_lawyer_name.setText(lawyer_name);
		txt_desc_practice_area.setText(extras.getString("practice_area"));
		txt_description.setText(extras.getString("description"));
		rating_bar_lawyer.setRating(extras.getFloat("rattings"));
		// The list passes the state names joined with commas; State_Selection_Lawyer_list passes
		// none.
		if (extras.getString("states") != null)
		{
			txt_states.setText(extras.getString("states").replace(",", ", "));
		}
		obj_imageLoader.DisplayImage(extras.getString("profile_pic"), Call_A_Lawyer_details.this, image_lawyer, density);

		// Status "N" means offline and "Y" means online. Any other value is shown as busy.
		if (online_status.equalsIgnoreCase("N"))
		{
			btn_online_status.setBackgroundResource(R.drawable.btn_offline);
		}
		else if (online_status.equalsIgnoreCase("Y"))
		{
			btn_online_status.setBackgroundResource(R.drawable.btn_online);
		}
		else
		{
			btn_online_status.setBackgroundResource(R.drawable.btn_busy);
		}
		// Draws the favourite button from fab_status as passed in by the caller.
		setFavoriteButton();

		btn_favorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Requests the opposite of the confirmed status, for example Y becomes N. The
				// button image changes only after the reply, through message 1.
				new_fab_status = fab_status.equalsIgnoreCase("Y") ? "N" : "Y";
				HTTP_Fab_Status_CALL();
			}
		});

		btn_online_status.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only an online lawyer can be called from the status button; a tap while offline
				// or busy does nothing.
				if (online_status.equalsIgnoreCase("Y"))
				{
					HTTP_Call_Lawyer_CALL();
				}
			}
		});

		// With the call extra set, the call is placed at once, without a tap.
		if (extras.getBoolean("call"))
		{
			HTTP_Call_Lawyer_CALL();
		}
	}

	/**
	 * Any value other than Y, including N, shows the unfavourite image.
	 */
	private void setFavoriteButton()
	{
		if (fab_status.equalsIgnoreCase("Y"))
		{
			btn_favorite.setBackgroundResource(R.drawable.profile_btn_favorite);
		}
		else
		{
			btn_favorite.setBackgroundResource(R.drawable.profile_btn_unfavorite);
		}
	}

	@Override
	public void onBackPressed()
	{
		go_Back();
	}

	// Callers finish() before starting this screen, so the list is started again.
	// State_Selection_Lawyer_list stays open below this screen.
	private void go_Back()
	{
		finish();
		// When state_call is false, Client_MainActivity is reopened with calling_class set to
		// call_lawyer and filter_dialog set to false.
		if (!state_call)
		{
			startActivity(new Intent(Call_A_Lawyer_details.this, Client_MainActivity.class)
					.putExtra("calling_class", "call_lawyer")
					.putExtra("filter_dialog", false));
		}
	}

	private void HTTP_Fab_Status_CALL()
	{
		// Shows a blocking progress dialog before the GET. A network or JSON failure is only
		// logged and leaves fab_status unchanged, but message 1 is still sent, so the dialog is
		// dismissed and the button is redrawn from the unchanged status.
		mProgressDialog = ProgressDialog.show(Call_A_Lawyer_details.this, "", "Loading. . .");
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String url = getResources().getString(R.string.App_url) + "fab_status.php/?lawyer_id=" + lawyer_id + "&userid=" + MainActivity._id + "&status=" + new_fab_status;
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					String response_text = EntityUtils.toString(response.getEntity());

					// Any status other than exactly "success" leaves the favourite state as it
					// was.
					if (new JSONObject(response_text).getString("status").equals("success"))
					{
						fab_status = new_fab_status;
					}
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

	private void HTTP_Call_Lawyer_CALL()
	{
		// Same thread-and-handler pattern as the favourite request, but it reports with message 0,
		// which is sent whether or not the request succeeded.
		mProgressDialog = ProgressDialog.show(Call_A_Lawyer_details.this, "", "Loading. . .");
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The backend returns the lawyer's current session and records the call.
					String url = getResources().getString(R.string.App_url) + "call_lawyer.php/?user_id=" + MainActivity._id + "&lawyer_id=" + lawyer_id;
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity http_entity = response.getEntity();
					String response_text = EntityUtils.toString(http_entity);
					Log.d("response", "call_lawyer : " + response_text);

					JSONObject jobj = new JSONObject(response_text);
					// All three values must be set before message 0: sessionConnect uses
					// session_id and token, and the payment URL uses call_id.
					session_id = jobj.getString("session_id");
					token = jobj.getString("token");
					call_id = jobj.getString("call_id");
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
	 * Full-screen and not cancelable, so Back cannot close it. The call ends only through the end
	 * button, a decline, or the lawyer's stream dropping. The session callbacks use the views
	 * found here, so this runs before sessionConnect.
	 */
	private void showSenderDialog()
	{
		dialog = new Dialog(Call_A_Lawyer_details.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.sender_call_layout);
		dialog.setCancelable(false);
		dialog.show();
		isDialogShowing_flag = true;

		mPublisherViewContainer = (RelativeLayout) dialog.findViewById(R.id.publisherview);
		mSubscriberViewContainer = (RelativeLayout) dialog.findViewById(R.id.subscriberview);
		linear_calling = (LinearLayout) dialog.findViewById(R.id.linear_calling);
		txt_MarqueeText = (TextView) dialog.findViewById(R.id.txt_MarqueeText);
		txt_sender_timer = (TextView) dialog.findViewById(R.id.txt_sender_timer);
		btn_end_call = (Button) dialog.findViewById(R.id.btn_endcall);

		txt_MarqueeText.setText("Calling " + lawyer_name);
		// Selecting the view lets a marquee TextView scroll its text.
		txt_MarqueeText.setSelected(true);

		btn_end_call.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mSession is already null if onStreamDropped or onDisconnected has run.
				if (mSession != null)
				{
					mSession.disconnect();
				}
				call_Disconnected();
			}
		});
	}

	private void sessionConnect()
	{
		// The session uses the fixed API key from OpenTokConfig and the session id returned by
		// call_lawyer.php. The listener is set before connect so that onConnected reaches this
		// activity.
		mSession = new Session(Call_A_Lawyer_details.this, OpenTokConfig.API_KEY, session_id);
		mSession.setSessionListener(Call_A_Lawyer_details.this);
		mSession.connect(token);
	}

	// Message codes: 0 call session ready, 1 favourite status updated, 2 one-second check for a
	// declined call while ringing
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				mProgressDialog.dismiss();
				// A decline left over from an earlier call must not end this one.
				call_dis_flag = false;
				showSenderDialog();
				sessionConnect();
				// Starts the once-a-second decline check; from then on message 2 reschedules
				// itself.
				handler.sendEmptyMessageDelayed(2, 1000);
			}
			else if (msg.what == 1)
			{
				mProgressDialog.dismiss();
				// Redraws from fab_status, which the worker thread changed only on success.
				setFavoriteButton();
			}
			else if (msg.what == 2)
			{
				// Checked only while ringing: the timer starts once the lawyer answers.
				if (isDialogShowing_flag && obj_mycounter == null)
				{
					if (call_dis_flag)
					{
						call_dis_flag = false;
						Toast.makeText(Call_A_Lawyer_details.this, "The lawyer declined your call", Toast.LENGTH_LONG).show();
						if (mSession != null)
						{
							mSession.disconnect();
						}
						call_Disconnected();
					}
					else
					{
						// Polling stops once the dialog closes or the timer exists, because no
						// further message is queued after that.
						handler.sendEmptyMessageDelayed(2, 1000);
					}
				}
			}
		}
	};

	@Override
	public void onConnected(Session session)
	{
		// Publishing starts only after the session connects; the camera view is attached later, in
		// onStreamCreated.
		mPublisher = new Publisher(Call_A_Lawyer_details.this, "publisher");
		mPublisher.setPublishAudio(true);
		mPublisher.setPublishVideo(true);
		mPublisher.setPublisherListener(Call_A_Lawyer_details.this);
		mSession.publish(mPublisher);
	}

	@Override
	public void onDisconnected(Session session)
	{
		// Removes the video views from the dialog's containers and resets all call state, so the
		// next call builds a new Session.
		if (mPublisher != null)
		{
			mPublisherViewContainer.removeView(mPublisher.getView());
		}
		if (mSubscriber != null)
		{
			mSubscriberViewContainer.removeView(mSubscriber.getView());
		}
		mPublisher = null;
		mSubscriber = null;
		mStreams.clear();
		mSession = null;
	}

	@Override
	public void onError(Session session, OpentokError error)
	{
	}

	@Override
	public void onStreamReceived(Session session, Stream stream)
	{
		// The lawyer's stream arrives when the lawyer accepts.
		mStreams.add(stream);
		subscribeToStream(stream);
	}

	@Override
	public void onStreamDropped(Session session, Stream stream)
	{
		// The lawyer ended the call.
		if (mSession != null)
		{
			mSession.disconnect();
			mSession = null;
		}
		call_Disconnected();
	}

	@Override
	public void onStreamCreated(PublisherKit arg0, Stream stream)
	{
		// Our own stream is live, so the camera preview goes into the small box at the top right.
		attachPublisherView(mPublisher);
	}

	@Override
	public void onStreamDestroyed(PublisherKit arg0, Stream stream)
	{
	}

	@Override
	public void onError(PublisherKit arg0, OpentokError error)
	{
	}

	private void subscribeToStream(Stream stream)
	{
		// The subscriber's onConnected marks the call as answered: it hides the calling banner,
		// shows the timer, and creates obj_mycounter, which also ends the decline polling.
		mSubscriber = new Subscriber(Call_A_Lawyer_details.this, stream);
		mSubscriber.setSubscriberListener(new SubscriberKit.SubscriberListener()
		{
			@Override
			public void onError(SubscriberKit subscriber, OpentokError error)
			{
			}

			@Override
			public void onDisconnected(SubscriberKit subscriber)
			{
			}

			@Override
			public void onConnected(SubscriberKit subscriber)
			{
				mSubscriber = (Subscriber) subscriber;
				linear_calling.setVisibility(View.GONE);
				txt_sender_timer.setVisibility(View.VISIBLE);
				mSubscriber.setSubscribeToAudio(true);
				mSubscriber.setSubscribeToVideo(true);
				attachSubscriberView(mSubscriber);

				// Start the call duration timer, ticking once per second
				obj_mycounter = new myCounter(8000000, 1000);
				// Reset here so each answered call counts from zero.
				timer_value = 0;
				obj_mycounter.start();
			}
		});
		mSession.subscribe(mSubscriber);
	}

	private class myCounter extends CountDownTimer
	{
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
			// Counts ticks instead of reading millisUntilFinished, so the shown time equals the
			// number of ticks delivered.
			timer_value = timer_value + 1;
			getTimeFromSeconds(timer_value);
		}
	}

	private void attachSubscriberView(Subscriber subscriber)
	{
		// Sized to the full screen in pixels, behind the publisher box.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		mSubscriberViewContainer.addView(subscriber.getView(), layoutParams);
		subscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
	}

	private void attachPublisherView(Publisher publisher)
	{
		publisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
		// 280 by 210 is in pixels, not dp. The 8 dp margin is converted by density, for example 8
		// × 2.0 = 16 px on an xhdpi screen.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(280, 210);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		int margin = (int) (getResources().getDisplayMetrics().density * 8);
		layoutParams.topMargin = margin;
		layoutParams.rightMargin = margin;
		mPublisherViewContainer.addView(publisher.getView(), layoutParams);
	}

	// Formats the elapsed seconds as HH:MM:SS in the timer view
	private void getTimeFromSeconds(long total_seconds)
	{
		// Example: 3725 s gives 1 hour (3725 / 3600), 2 minutes (62 % 60) and 5 seconds, shown as
		// 01:02:05. Hours wrap at 24.
		long Hours = (total_seconds / 60 / 60) % 24;
		long Minutes = (total_seconds / 60) % 60;
		long Seconds = total_seconds % 60;

		String str_hours = (Hours < 10 ? "0" : "") + Hours;
		String str_minutes = (Minutes < 10 ? "0" : "") + Minutes;
		String str_seconds = (Seconds < 10 ? "0" : "") + Seconds;
		txt_sender_timer.setText(str_hours + ":" + str_minutes + ":" + str_seconds);
	}

	// Ends the call once, whichever side ended it. An answered call leaves its payment request
	// in preferences, which Client_MainActivity sends.
	private void call_Disconnected()
	{
		// A second caller returns here, for example onStreamDropped arriving after the end button
		// was pressed.
		if (!isDialogShowing_flag)
		{
			return;
		}
		isDialogShowing_flag = false;
		if (obj_mycounter != null)
		{
			obj_mycounter.cancel();
			obj_mycounter = null;
		}
		// Read before the dialog is dismissed, because the timer view belongs to the dialog.
		call_duration = txt_sender_timer.getText().toString();
		dialog.dismiss();

		// Only a call whose timer text differs from 00:00:00 stores a payment URL. For example,
		// 00:03:12 gives payment.php/?call_id=<id>&duration=00:03:12.
		if (!call_duration.equals("00:00:00"))
		{
			SharedPreferences shared_preference = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = shared_preference.edit();
			edit.putString("payment_url", getResources().getString(R.string.App_url) + "payment.php/?call_id=" + call_id + "&duration=" + call_duration);
			// commit writes synchronously, so the URL is saved before go_Back finishes this
			// screen.
			edit.commit();
		}
		go_Back();
	}
}
