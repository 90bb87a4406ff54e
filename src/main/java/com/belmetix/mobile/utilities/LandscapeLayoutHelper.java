package com.belmetix.mobile.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Provides methods for adjusting view padding based on the configuration orientation.
 * 
 */
public class LandscapeLayoutHelper {

	/**
	 * Interpreted in raw pixels by setPadding, despite the name.
	 */
	private static int PaddingDip = 50;
	
	private Context context;
	
	public LandscapeLayoutHelper(Context context) 
	{
		this.context = context;
	}
	
	public boolean isLandscape() {
		
		Configuration config = context.getResources().getConfiguration();
		return (config.orientation==Configuration.ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * Sets padding on the root view of the supplied view.
	 * @param view The view to pad.
	 */
	public void setRootLandscapePadding(View view)
	{
		// Pads the whole hierarchy's root rather than the view passed in.
		setLandscapePadding(view.getRootView());
	}
	
	/**
	 * Sets the default landscape padding on the supplied view.
	 * @param view The view to pad.
	 */
	public void setLandscapePadding(View view)
	{
		setLandscapePadding(view, PaddingDip);
	}
	
	/**
	 * Sets the padding of a view by adding padding to the x axis.
	 * @param view	The View to be adjusted.
	 * @param xPadding	The padding to add to the x axis.
	 */
	public void setLandscapePadding(View view, int xPadding)
	{
		int top = view.getPaddingTop();
		int bottom = view.getPaddingBottom();
		int left = view.getPaddingLeft();
		int right = view.getPaddingRight();
		
		// Adds to the existing padding instead of replacing it, so calling this twice on the same
		// view doubles the extra, e.g. 50 becomes 100 per side.
		view.setPadding(left+xPadding, top, right+xPadding, bottom);
	}
	
	public static void setLandscapePaddingIfNeeded(Context context, View view)
	{
		LandscapeLayoutHelper helper = new LandscapeLayoutHelper(context);

		if (helper.isLandscape())
		{
			helper.setRootLandscapePadding(view);
		}
	}
}
