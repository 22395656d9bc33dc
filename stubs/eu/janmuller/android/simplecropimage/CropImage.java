// Stand-in for the crop screen's CropImage: shows the picture at IMAGE_PATH; Save (android.R.id.button1)
// cuts the centre to ASPECT_X:ASPECT_Y, writes it back to the same path as JPEG and returns the path
// under IMAGE_PATH with RESULT_OK; Discard (android.R.id.button2) returns RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

public class CropImage extends Activity
{
	public static final String IMAGE_PATH = "image-path";
	/**
	 * The scale extra is never read here, unlike the library's CropImage, which reads it when
	 * building the crop.
	 */
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	String path;
	Bitmap bitmap;
	int aspect_x, aspect_y;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra(IMAGE_PATH);
		aspect_x = getIntent().getIntExtra(ASPECT_X, 0);
		aspect_y = getIntent().getIntExtra(ASPECT_Y, 0);
		bitmap = BitmapFactory.decodeFile(path);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setId(android.R.id.icon);
		image.setImageBitmap(bitmap);
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		Button btn_save = new Button(this);
		btn_save.setId(android.R.id.button1);
		btn_save.setText("Save");
		Button btn_discard = new Button(this);
		btn_discard.setId(android.R.id.button2);
		btn_discard.setText("Discard");
		buttons.addView(btn_save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btn_discard, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);

		btn_save.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				save();
			}
		});
		btn_discard.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void save()
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Without both aspect extras the whole picture is kept here, while the library's CropImage
		// then lets the user draw a crop of any shape.
		if (aspect_x > 0 && aspect_y > 0)
		{
			// the widest centre part with the asked aspect
			if (width * aspect_y > height * aspect_x)
			{
				width = height * aspect_x / aspect_y;
			}
			else
			{
				height = width * aspect_y / aspect_x;
			}
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
		try
		{
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		finish();
	}
}
