// Stand-in for the side-menu library's MenuDrawerManager: the screen's layout and the menu's layout
// share one window; the menu panel stays hidden until toggleMenu shows it over the screen.
package net.simonvt.widget;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class MenuDrawerManager
{
	Activity activity;
	FrameLayout content, menu;

	public MenuDrawerManager(Activity activity, int dragMode)
	{
		this.activity = activity;
		FrameLayout root = new FrameLayout(activity);
		content = new FrameLayout(activity);
		menu = new FrameLayout(activity);
		menu.setVisibility(View.GONE);
		root.addView(content);
		root.addView(menu);
		activity.setContentView(root);
	}

	public void setContentView(int layoutResId)
	{
		content.removeAllViews();
		activity.getLayoutInflater().inflate(layoutResId, content, true);
	}

	public void setMenuView(int layoutResId)
	{
		menu.removeAllViews();
		activity.getLayoutInflater().inflate(layoutResId, menu, true);
	}

	public void toggleMenu()
	{
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void closeMenu()
	{
		menu.setVisibility(View.GONE);
	}
}
