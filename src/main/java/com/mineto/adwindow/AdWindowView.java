/*
 * A LinearLayout holding a single ImageView, created in the constructor; setBitmap replaces that
 * view's image, and setParams only stores the window layout params in a field.
 */
package com.mineto.adwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AdWindowView extends LinearLayout
{
	private ImageView imageView;
	WindowManager.LayoutParams layoutParams;
	static int counter = 0;
	public void setBitmap( Bitmap bitmap ){
		imageView.setImageBitmap( bitmap );
	}
	protected AdWindowView( Context context ) {
		super( context );
		imageView = new ImageView( context );
		addView( imageView );
	}
	public void setParams( WindowManager.LayoutParams layoutParams ){
		this.layoutParams = layoutParams;
	}
}
