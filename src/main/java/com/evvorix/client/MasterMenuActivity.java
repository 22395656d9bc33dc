/*
 * Supplies the shared side-menu behaviour for screens that have the menu views in their layout,
 * plus static helpers for network calls. menuIntialization must run after such a layout is set,
 * because it finds the views by id. It fills in the user's name and address, loads a circular
 * avatar on a worker thread, and wires each menu row to its screen or to logout. Worker threads
 * store results in fields and post a message to the handler, which updates the views on the thread
 * that created the activity: 0 for the avatar, 1 for logout done, 2 for the online count.
 * mMenuDrawer is not assigned in this class and must be set before a menu row is tapped.
 */
package com.evvorix.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelix.MainActivity;
import com.tornelix.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.simonvt.widget.MenuDrawerManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MasterMenuActivity extends Activity {
		
	SharedPreferences shared_preference;
	int density;

	RelativeLayout rel_practice_area, rel_feedback, rel_account_setting, rel_call_history, rel_call_lawyer, rel_fav_lawyer, rel_logout, rel_transaction_history;

	TextView txt_name, txt_address;
	ImageView image_profile_pic;
	public Button btn_online_count;
	
	Paint borderPaint;
	/**
	 * A cached avatar. Once it is set, menuIntialization shows it right away instead of
	 * downloading it again. The cache belongs to this instance only.
	 */
	Bitmap bitmap_menu_circle = null;
	
	ProgressDialog progressDialog;
	/**
	 * Holds the raw response body of the online-count request, shown as "<body> online". It starts
	 * at "0".
	 */
	String onLine_Count = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// densityDpi picks the avatar size. Densities other than the four handled below take the
		// xxhigh size.
		density = this.getResources().getDisplayMetrics().densityDpi;
	}
	
	/**
	 * The context is used for preferences and for the Intents of the menu rows. The views are
	 * looked up on this activity.
	 */
	public void menuIntialization( final Context context ) {
		
		shared_preference = PreferenceManager.getDefaultSharedPreferences(context);
		btn_online_count = (Button) findViewById(R.id.btn_online_count);
		
		image_profile_pic = (ImageView) findViewById(R.id.image_user);
		txt_address = (TextView) findViewById(R.id.txt_user_detail);
		txt_name = (TextView) findViewById(R.id.txt_username);
		
		rel_account_setting = (RelativeLayout) findViewById(R.id.relative_account_setting);
		rel_call_history = (RelativeLayout) findViewById(R.id.relative_call_history);
		rel_call_lawyer = (RelativeLayout) findViewById(R.id.relative_call_lawyer);
		rel_fav_lawyer = (RelativeLayout) findViewById(R.id.relative_fav_lawyer);
		rel_feedback = (RelativeLayout) findViewById(R.id.relative_feedback);
		rel_logout = (RelativeLayout) findViewById(R.id.relative_logout);
		rel_practice_area = (RelativeLayout) findViewById(R.id.relative_practice_area);
		rel_transaction_history = (RelativeLayout) findViewById(R.id.relative_transaction_history);
		
		// Name, address and picture URL come from static fields on MainActivity, which must be set
		// before the menu is built.
		txt_name.setText(MainActivity._name);
		txt_address.setText(MainActivity._address);
		
		if( bitmap_menu_circle == null ) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						
						URL url = new URL(MainActivity._profile_pic);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					    connection.setDoInput(true);
					    connection.connect();
					    InputStream input = connection.getInputStream();
					    
					    // decodeStream gives null for undecodable data. createScaledBitmap then
					    // throws, the case's catch logs it, resized stays null and no avatar is
					    // cached.
					    final Bitmap myBitmap = BitmapFactory.decodeStream(input);
					    input.close();
					    connection.disconnect();
					    
					    Bitmap resized = null;
					    
					    // Side length in pixels: high and medium give 143, xhigh gives 239, and
					    // xxhigh and every other density give 323. The border circle's centre and
					    // radius are side/2 by integer division, for example 143/2 = 71.
					    switch( density ) {
					    case DisplayMetrics.DENSITY_HIGH:
					    	try {
							    resized = Bitmap.createScaledBitmap(myBitmap, 143, 143, true);
							    
							    // The outline is drawn straight into the scaled bitmap before
							    // cropping. A stroke width of 0 is a one-pixel hairline.
							    Canvas canvas = new Canvas(resized);
								canvas.drawCircle(71, 71, 71, getBorderPaint());
					    	}
							catch( Exception e ) {
							    	e.printStackTrace();
							}
					    	break;

					    case DisplayMetrics.DENSITY_MEDIUM:
					    	try {
							    resized = Bitmap.createScaledBitmap(myBitmap, 143, 143, true);
							    
							    Canvas canvas = new Canvas(resized);
								canvas.drawCircle(71, 71, 71, getBorderPaint());
					    	}
							catch( Exception e ) {
							    	e.printStackTrace();
							}
					    	break;

					    case DisplayMetrics.DENSITY_XHIGH:
					    	try {
							    resized = Bitmap.createScaledBitmap(myBitmap, 239, 239, true);
							    
							    Canvas canvas = new Canvas(resized);
								canvas.drawCircle(119, 119, 119, getBorderPaint());
					    	}
							catch( Exception e ) {
							    	e.printStackTrace();
							}
					    	break;

					    case DisplayMetrics.DENSITY_XXHIGH:
					    default:
					    	try {
							    resized = Bitmap.createScaledBitmap(myBitmap, 323, 323, true);
							    
							    Canvas canvas = new Canvas(resized);
								canvas.drawCircle(161, 161, 161, getBorderPaint());
					    	}
							catch( Exception e ) {
							    	e.printStackTrace();
							}
					    	break;
					    }
					    
					    if( resized != null ) {
					    	bitmap_menu_circle = getCroppedBitmap(resized);
					    }
					}
					catch( IOException e ) {
					    e.printStackTrace();
					}
					
					// The message is sent even after a failure. The handler checks for a null
					// bitmap before using it.
					handler.sendEmptyMessage( 0 );
				}
			}).start();	
		}
		else {
			image_profile_pic.setAdjustViewBounds(true);
			image_profile_pic.setImageBitmap(bitmap_menu_circle);
		}
		
		rel_practice_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every row except account setting finishes the current screen before starting its
				// target. Account setting stacks its screen on top, so back returns here.
				mMenuDrawer.closeMenu();
				
				finish();

				startActivity(new Intent(context, State_Selection_activity.class));
			}
		});
		
		rel_feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				
				finish();
				startActivity(new Intent( context, User_Feedback.class ));
			}
		});

		rel_account_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				startActivity(new Intent(context, User_Account_Setting.class));
			}
		});

		rel_call_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				
				finish();
				startActivity(new Intent(context, User_Call_History.class));
			}
		});
		
		rel_call_lawyer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				
				finish();
				
				startActivity(new Intent(context, Client_MainActivity.class)
				.putExtra("calling_class", "call_lawyer")
				.putExtra("filter_dialog", false));
			}
		});
		
		rel_fav_lawyer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				
				finish();
				
				startActivity(new Intent(context, Client_MainActivity.class)
				.putExtra("calling_class", "fav_lawyer")
				.putExtra("filter_dialog", false));
			}
		});

		
		rel_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clears the stored profile and login fields by writing empty strings.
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
				
				// The id and device token are read before they are blanked, because the logout
				// request needs them.
				String temp_id = shared_preference.getString("id", "");
				String temp_device_token = shared_preference.getString("device_token", "");
				
				edit.putString("id", "");
				edit.putString("device_token", "");
				edit.commit();
				
				// The handler's message 1 later dismisses the progress dialog and returns to
				// MainActivity.
				HTTP_Call_Logout( temp_device_token, temp_id );
			}
		});

		rel_transaction_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();

				finish();
				
				startActivity(new Intent(context, User_Transaction_History.class));
			}
		});
	}

	MenuDrawerManager mMenuDrawer;
	
	/**
	 * Created without an explicit Looper, so it runs its messages on the thread that created the
	 * activity. Background threads send it messages 0, 1 and 2 for the avatar, logout and online
	 * count.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	if( msg.what == 0 ) {
	    		if( bitmap_menu_circle != null ) {
				    image_profile_pic.setAdjustViewBounds(true);

				    Drawable d = new BitmapDrawable(getResources(), bitmap_menu_circle);
				    // A new download is set as the background drawable, whereas the cached path
				    // sets it as the image bitmap.
				    image_profile_pic.setBackgroundDrawable(d);
			    }
	    	}
	    	else if( msg.what == 1 ) {
	    		// progressDialog was assigned by HTTP_Call_Logout before the thread that sends
	    		// message 1 started.
	    		progressDialog.dismiss();
				
	    		finish();

	    		startActivity(new Intent(MasterMenuActivity.this, MainActivity.class));
	    	}
	    	else if( msg.what == 2 ) {
	    		
	    		btn_online_count.setText(onLine_Count + " online");
	    	}
	    }
	};
	
	/**
	 * Created once on first use and then reused for every border circle.
	 */
	public Paint getBorderPaint() {
	    if (borderPaint == null) {
	        borderPaint = new Paint();
	        borderPaint.setARGB(255, 121, 164, 224);
	        borderPaint.setAntiAlias(true);
	        borderPaint.setStyle(Paint.Style.STROKE);
	        borderPaint.setStrokeWidth(0);
	    }
	    return borderPaint;
	}

	/**
	 * Paints a filled circle on a transparent canvas, then draws the source in SRC_IN mode, which
	 * keeps source pixels only inside the circle, so the corners become transparent. The radius is
	 * width/2, so the input is expected to be square. The callers in this class always pass a
	 * square bitmap.
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap) {
	    final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    final Canvas canvas = new Canvas(output);
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    return output;
	}

	/****************************************************** HTTP_Call_Logout ******************************************************/
	public void HTTP_Call_Logout(final String device_token, final String id) {
		// The progress dialog stays up until the request thread posts message 1.
		progressDialog = ProgressDialog.show(MasterMenuActivity.this, "", "Please wait");

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					String url = getResources().getString(R.string.App_url) + "logout.php/?device_token="+device_token+"&id="+id;
					HttpClient httpClient = new DefaultHttpClient();
			
					HttpGet httpget = new HttpGet(url);
					HttpResponse httpresponse = httpClient.execute(httpget);
					
					HttpEntity http_entity = httpresponse.getEntity();
					String response = EntityUtils.toString(http_entity);
				}catch(Exception e ) {
					e.printStackTrace();
				}
				
				// Sent whether or not the request succeeded, so the local logout always finishes
				// and goes to MainActivity.
				handler.sendEmptyMessage( 1 );
			}
		}).start();
	}
	
	/****************************************************** HTTP_Payment_Strp_Call ******************************************************/
	public static int HTTP_Payment_Strp_Call( final Context context ) {
		// Requests the stored payment URL on a background thread, without waiting for it. It then
		// clears the preference right away and always returns 4.
		SharedPreferences shared_preference = PreferenceManager.getDefaultSharedPreferences(context);
		 // The URL is captured here, so the thread still uses it after the preference is blanked
		 // below.
		 final String url = shared_preference.getString("payment_url", "");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					HttpClient httpClient = new DefaultHttpClient();
			
					HttpGet httpget = new HttpGet(url);
					HttpResponse httpresponse = httpClient.execute(httpget);
					
					HttpEntity http_entity = httpresponse.getEntity();
					String response = EntityUtils.toString(http_entity);
				}catch(Exception e ) {
					e.printStackTrace();
				}
			}
		}).start();
		
		SharedPreferences.Editor edit = shared_preference.edit();
		edit.putString("payment_url", "");
		edit.commit();
		
		return 4;
	}
	
	/**
	 * Stores the response body unparsed in onLine_Count, then posts message 2 so the button shows
	 * it. If the request fails, the earlier value, initially "0", is shown.
	 */
	public void HTTP_Get_Online_Lawyer_Count() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				
				try {
					String url = getResources().getString(R.string.App_url) + "get_online_lawyer_count.php/";
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(url);
					HttpResponse httpresponse = httpClient.execute(httpget);
					
					HttpEntity http_entity = httpresponse.getEntity();
					onLine_Count = EntityUtils.toString(http_entity);
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
				
				
				handler.sendEmptyMessage( 2 );
			}
		}).start();
	}
}
