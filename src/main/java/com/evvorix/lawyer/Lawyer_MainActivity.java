/*
 * Home screen for a signed-in lawyer: it shows the name and practice area from MainActivity's
 * static fields, rounds the profile picture on a worker thread and opens other screens from the
 * menu rows. Online status lives in onLine_status ("Y" or "N") and is sent to
 * update_onlnstatus.php from background threads. Those threads report back by message code to one
 * Handler, so views change only on the main thread. Logout clears stored credentials, ends any
 * video session, calls logout.php, then sends status "N" before returning to MainActivity.
 */
package com.evvorix.lawyer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Serves as its own click listener; onClick tells the controls apart by comparing the tapped view
 * with each stored reference.
 */
public class Lawyer_MainActivity extends MasterReceiver implements View.OnClickListener {

	ImageView lawyer_image_view;
	Button btn_on_off;
	
	RelativeLayout rel_account_history,rel_attorney_profile,
			rel_call_history,rel_logout,rel_missed_call,rel_practice_area,
			rel_states;
	TextView txt_lawyer_name,txt_lawyer_practice_area;
	/**
	 * Written by the download thread and read by the handler on message 1; stays null when the
	 * download or the scaling failed.
	 */
	Bitmap bitmap_round_l = null;
	/**
	 * onLine_status is "Y" or "N"; it is set before each status request so the request carries the
	 * new value, and the handler reads it to pick the button image.
	 */
	String session_id,onLine_status,token;
	ProgressDialog mProgressDialog;
	SharedPreferences shared_preference;
	ScrollView scroll_disable;
	LinearLayout linear_call_view;
	Paint borderPaint;
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();// On Pause notify the Application
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lawyer_main_activity);
		
		context = this;
		
		shared_preference = PreferenceManager.getDefaultSharedPreferences(this);
		
		txt_lawyer_name = (TextView)findViewById(R.id.txt_lawyer_name);
		txt_lawyer_practice_area = (TextView)findViewById(R.id.txt_lawyer_service_area);
		lawyer_image_view = (ImageView)findViewById(R.id.image_view_lawyer);
		btn_on_off = (Button)findViewById(R.id.btn_on_off);
		
		rel_account_history = (RelativeLayout)findViewById(R.id.rel_account_history);
		rel_attorney_profile = (RelativeLayout)findViewById(R.id.rel_attorney_profile);
		rel_call_history = (RelativeLayout)findViewById(R.id.rel_call_history);
		rel_logout = (RelativeLayout)findViewById(R.id.rel_logout);
		rel_missed_call = (RelativeLayout)findViewById(R.id.rel_missed_call);
		rel_practice_area = (RelativeLayout)findViewById(R.id.rel_view_practice_area);
		rel_states = (RelativeLayout)findViewById(R.id.rel_states);
		
		scroll_disable = (ScrollView)findViewById(R.id.scroll_clickable);
		
		btn_on_off.setOnClickListener(this);
		rel_account_history.setOnClickListener(this);
		rel_attorney_profile.setOnClickListener(this);
		rel_call_history.setOnClickListener(this);
		rel_logout.setOnClickListener(this);
		rel_missed_call.setOnClickListener(this);
		rel_practice_area.setOnClickListener(this);
		rel_states.setOnClickListener(this);
		
		// Values are read once from MainActivity's static fields; later changes there do not reach
		// these views.
		txt_lawyer_name.setText(MainActivity._name);
		txt_lawyer_practice_area.setText(MainActivity._type_name);
		
		Log.d("LOD", "mSession : " + mSession);
		// The status call runs only when no inherited video session exists yet.
		if(mSession == null)
		{
			HTTP_lawyer_status_CALL();
		}
		
		// The picture is fetched off the main thread, where network access is not allowed; the
		// result reaches the views through the handler.
		Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					URL url = new URL(MainActivity._profile_pic);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					
					// Scale the profile picture for the screen density and draw a white ring on it
					Bitmap bitmap = null;
					// Medium and high densities give 149 px, extra-high gives 248 px, and
					// extra-extra-high or any other density gives 335 px. Each ring is centred at
					// half the size rounded up, with that same radius; for example, 248 gives
					// centre (124,124) and radius 124.
					switch (density) 
					{
						case DisplayMetrics.DENSITY_MEDIUM:
							try 
							{
								bitmap = Bitmap.createScaledBitmap(myBitmap, 149, 149, true);
								Canvas canvas = new Canvas(bitmap);
								canvas.drawCircle(75, 75, 75, getBorderPaint());
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						break;
						case DisplayMetrics.DENSITY_HIGH:
							try 
							{
								bitmap = Bitmap.createScaledBitmap(myBitmap, 149, 149, true);
								Canvas canvas = new Canvas(bitmap);
								canvas.drawCircle(75, 75, 75, getBorderPaint());
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						break;
						case DisplayMetrics.DENSITY_XHIGH:
							try 
							{
								bitmap = Bitmap.createScaledBitmap(myBitmap, 248, 248, true);
								Canvas canvas = new Canvas(bitmap);
								canvas.drawCircle(124, 124, 124, getBorderPaint());
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						break;
						case DisplayMetrics.DENSITY_XXHIGH:
						default:
							try 
							{
								bitmap = Bitmap.createScaledBitmap(myBitmap, 335, 335, true);
								Canvas canvas = new Canvas(bitmap);
								canvas.drawCircle(168, 168, 168, getBorderPaint());
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						break;
					}
					// bitmap stays null when scaling threw, as when the stream did not decode into
					// a picture; then no rounded copy is made.
					if(bitmap != null)
					{
						bitmap_round_l = getCroppedBitmap(bitmap);
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				// Sent after a failure too; the handler sets the picture only when bitmap_round_l
				// is non-null.
				handler.sendEmptyMessage(1);
			}
		});
		thread.start();
		// Opening the screen marks the lawyer online; the "starting" flag leads to no handler
		// message and no dialog.
		onLine_status = "Y";
		updateStatus_onLine("starting");
	}
	
	@Override
	public Paint getBorderPaint() 
	{
		if (borderPaint == null) 
		{
			borderPaint = new Paint();
			borderPaint.setARGB(0xff, 0xff, 0xff, 0xff);
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(1);
		}
		return borderPaint;
	}

	@Override
	public Bitmap getCroppedBitmap(Bitmap bitmap) 
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,bitmap.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	private void updateStatus_onLine(final String call_flag)
	{
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					String url = getResources().getString(R.string.App_url) + "update_onlnstatus.php/?id="+ MainActivity._id + "&status="+ onLine_status;
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					// The body is read and discarded; only whether the request threw matters.
					EntityUtils.toString(httpEntity);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// the server keeps the old status, so the button shows it again
					if(call_flag.equalsIgnoreCase("button"))
						onLine_status = onLine_status.equals("Y") ? "N" : "Y";
				}
				
				if(call_flag.equalsIgnoreCase("button"))
				{
					handler.sendEmptyMessage(0);
				}
				else if(call_flag.equalsIgnoreCase("logout"))
				{
					handler.sendEmptyMessage(2);
				}
			}
		});
		thread.start();
	}
	
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == 0)
			{
				if(mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				if(onLine_status.equals("Y"))
				{
					btn_on_off.setBackgroundResource(R.drawable.btn_online);
				}
				else
				{
					btn_on_off.setBackgroundResource(R.drawable.btn_offline);
				}
			}
			else if(msg.what == 1)
			{
				if(bitmap_round_l != null)
				{
					lawyer_image_view.setAdjustViewBounds(true);
					Drawable dr = new BitmapDrawable(getResources(), bitmap_round_l);
					lawyer_image_view.setBackgroundDrawable(dr);	
				}
				
			}
			else if(msg.what == 2)
			{
				// Final logout step: this screen closes and MainActivity opens in its place.
				mProgressDialog.dismiss();
				finish();
				startActivity(new Intent(Lawyer_MainActivity.this, MainActivity.class));
			}
			else if(msg.what == 3)
			{
				// Swaps the logout dialog for a new one, then sends the offline status, which
				// finishes as message 2.
				mProgressDialog.dismiss();
				mProgressDialog = ProgressDialog.show(Lawyer_MainActivity.this, "", "Please wait");
				updateStatus_onLine("logout");
			}
		}
	};

	

	@Override
	public void onClick(View v) 
	{
		if(v == btn_on_off)
		{
			if(onLine_status.equals("Y"))
			{
				onLine_status = "N";
				mProgressDialog = ProgressDialog.show(Lawyer_MainActivity.this, "", "Please wait");
				updateStatus_onLine("button");
			}
			else
			{
				onLine_status = "Y";
				mProgressDialog = ProgressDialog.show(Lawyer_MainActivity.this, "", "Please wait");
				updateStatus_onLine("button");
			}
		}
		else if(v == rel_account_history)
		{
			startActivity(new Intent(Lawyer_MainActivity.this,Lawyer_account_history.class));
		}
		else if(v == rel_attorney_profile)
		{
			startActivity(new Intent(Lawyer_MainActivity.this,Lawyer_attorney_profile_detail.class));
		}
		else if(v == rel_call_history)
		{
			// One history screen serves both lists; the "screen" extra picks call history here and
			// missed calls for rel_missed_call.
			startActivity(new Intent(Lawyer_MainActivity.this,Lawyer_Call_History.class).putExtra("screen", "call_history"));
		}
		else if(v == rel_logout)
		{
			SharedPreferences.Editor edit = shared_preference.edit();
			edit.putString("username", "");
			edit.putString("password", "");
			edit.putString("name", "");
			edit.putString("user_type", "");
			edit.putString("address", "");
			edit.putString("profile_pic", "");
			edit.putString("gender", "");
			edit.putString("email", "");
			edit.putString("phone", "");
			edit.putString("dob", "");
			edit.putString("TandC", "");
			edit.putString("description", "");
			edit.putString("type_name", "");
			
			// id and device_token are read before being blanked below, so logout.php still gets
			// the old values.
			String tempID = shared_preference.getString("id", "");
			String temp_device_token = shared_preference.getString("device_token", "");
			
			edit.putString("id", "");
			edit.putString("device_token", "");
			edit.commit();
			// Set here so the status request sent at the end of logout marks the lawyer offline.
			onLine_status = "N";
			// Ends the video session, so that the next sign-in connects to the one the backend hands out.
			if(mSession != null)
			{
				stream_dropped_flag = false;
				mSession.disconnect();
				mSession = null;
			}
			HTTP_Call_Logout(temp_device_token,tempID);
		}
		else if(v == rel_states)
		{
			startActivity(new Intent(Lawyer_MainActivity.this,Lawyer_state_name_activity.class));
		}
		else if(v == rel_missed_call)
		{
			startActivity(new Intent(Lawyer_MainActivity.this,Lawyer_Call_History.class).putExtra("screen", "miss_call_history"));
		}
		else if(v == rel_practice_area)
		{
			startActivity(new Intent(Lawyer_MainActivity.this,Lawyer_Practice_Area.class));
		}

	}
	
	/**
	 * First logout request: shows a wait dialog, calls logout.php with the saved token and id, and
	 * posts message 3 even when the call threw. The offline status and the return to MainActivity
	 * therefore still follow.
	 */
	public void HTTP_Call_Logout(final String device_token,final String id)
	{
		mProgressDialog = ProgressDialog.show(Lawyer_MainActivity.this, "", "Please wait");
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					String url = getResources().getString(R.string.App_url) + "logout.php/?device_token=" + device_token + "&id=" + id;
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					EntityUtils.toString(httpEntity);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				handler.sendEmptyMessage(3);
			}
		});
		thread.start();
	}
}
