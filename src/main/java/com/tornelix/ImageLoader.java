package com.tornelix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from a URL in an ImageView. Pictures load on a small thread pool and are
 * kept in memory and in files under the app's cache dir. The view shows the picture only while
 * its tag still holds that URL, so a recycled list row never gets another row's picture.
 */
public class ImageLoader 
{
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private File cacheDir;
	
	public ImageLoader(Context context)
	{
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}
	
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView, final int density)
	{
		imageView.setTag(url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.user_default_loader);
		if(url == null || url.length() == 0)
			return;
		
		executorService.submit(new Runnable() {
			
			public void run() 
			{
				final Bitmap bmp = getBitmap(url, density);
				if(bmp == null)
					return;
				memoryCache.put(url, bmp);
				activity.runOnUiThread(new Runnable() {
					
					public void run() 
					{
						if(url.equals(imageView.getTag()))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}
	
	private Bitmap getBitmap(String url, int density)
	{
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try 
		{
			if(!file.exists())
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				InputStream input = connection.getInputStream();
				OutputStream output = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				while((count = input.read(buffer)) != -1)
					output.write(buffer, 0, count);
				output.close();
				input.close();
			}
			
			// Decode no bigger than needed: 100 dp at the screen's density, halving while both
			// sides stay above it.
			int required_size = density * 100 / DisplayMetrics.DENSITY_DEFAULT;
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);
			int scale = 1;
			while(bounds.outWidth / scale / 2 >= required_size && bounds.outHeight / scale / 2 >= required_size)
				scale *= 2;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if(bitmap == null)
				file.delete();
			return bitmap;
		} 
		catch (Exception e) 
		{
			file.delete();
			e.printStackTrace();
			return null;
		}
	}
	
	public void clearCache()
	{
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if(files != null)
			for(File f : files)
				f.delete();
	}
}
