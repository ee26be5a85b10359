/*
 * Shows an ad in a dialog with an image, a progress spinner and a call-to-action button, and wires
 * both the image and the button to listeners that open the ad through its controller. onCreate
 * binds the views, then either loads the image at once (when cached is true) or shows the spinner.
 * onAttachedToWindow picks the button's label and icon from the ad's type, and loads the image if
 * the spinner is still up and cached has since turned true. onStart plays a scale-in animation on
 * the button: an inflated animator set followed by a shimmer when animators are supported,
 * otherwise a view ScaleAnimation.
 */
package com.mineto.adwindow;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.romainpiel.shimmer.ShimmerButton;
import com.romainpiel.shimmer.Shimmer;
import com.notification.progress.util.AnimationSwitch;

import java.io.ByteArrayInputStream;

public class AdDialog extends Dialog 
{
	/**
	 * Static, so it applies to every dialog; it is read only in onCreate, so a change affects only
	 * dialogs not yet created.
	 */
	public static boolean clickable = true;
	private com.mineto.adsync.ImageDbHelper imageLoader;
	private ImageView imageView;
	private ProgressBar progressBar;
	ShimmerButton button;

	AdController ad;
	private Context context;
	public AdDialog( Context context, int theme,  AdController ad ){
		super( context, theme );
		this.ad = ad;
		this.context = context;
	}

	/**
	 * When true, loadImage runs directly, and it expects the ad's "_small" image entry to be
	 * present in the image database.
	 */
	public boolean cached = false;
	/**
	 * Looks up the bytes stored under the ad name plus "_small", decodes them into a bitmap and
	 * hides the spinner; imageView and progressBar must already be bound by onCreate.
	 */
	public void loadImage(){
		
		if( imageLoader == null )
			imageLoader = com.mineto.adsync.ImageDbHelper.getInstance(context);
		byte[] image = imageLoader.findContact( ad.info.getName() + "_small" ).getData();
		Bitmap map = BitmapFactory.decodeStream( new ByteArrayInputStream(image) );
		imageView.setImageBitmap( map );
		progressBar.setVisibility( View.GONE );
	}
	
	/**
	 * Reset on every attach, so the one-click guard in the listeners applies once per showing.
	 */
	boolean clicked = false; 
	@Override
	public void onAttachedToWindow() {
		
		clicked = false;
		if( "other".equals( ad.info.getType() ) ){
			button.setText( R.string.hava_a_look );
			Drawable drawable = context.getResources().getDrawable( R.drawable.buy_icon );
			// setCompoundDrawables draws with the drawable's own bounds, so the icon is given a
			// 42x42 size first.
			drawable.setBounds(0, 0, 42, 42);
			button.setCompoundDrawables( drawable, null, null, null);
		}
		else{
			button.setText( R.string.free_download );
			Drawable drawable = context.getResources().getDrawable( R.drawable.download );
			drawable.setBounds(0, 0, 42, 42);
			button.setCompoundDrawables( drawable, null, null, null );
		}
		// Covers a dialog created before its image was cached.
		if( progressBar.getVisibility() == View.VISIBLE && cached )
			loadImage();
		super.onAttachedToWindow();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		this.requestWindowFeature( Window.FEATURE_LEFT_ICON );		
		this.setContentView( R.layout.image_dialog );
		imageView = (ImageView) findViewById( (R.id.imageViewAd) );
		if( clickable )
			imageView.setOnClickListener( new ImageClickListener(this) );
		progressBar = (ProgressBar) findViewById(R.id.progressBarAd);		
		button = (ShimmerButton) findViewById(R.id.buttonFinishAd);
		button.setOnClickListener( new ButtonClickListener(this) );
		setTitle( R.string.recommend_good_produce );
		setFeatureDrawableResource( Window.FEATURE_LEFT_ICON, ad.iconResId );
		if( cached )
			loadImage();
		else
			progressBar.setVisibility( View.VISIBLE );
	    
		super.onCreate(savedInstanceState);
	}
	
	private AnimatorSet animatorSet;
	Shimmer shimmer;
	@Override
	protected void onStart() {
		
		if( AnimationSwitch.isAnimatorSupported() ){
			animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator( context, R.animator.scale);
			animatorSet.setTarget(button);
			animatorSet.start();
			animatorSet.addListener(new ShimmerAnimatorListener(this));		
		} 
		else{			
	            // Shrinks the button from twice its size to normal around its center over 1500 ms;
	            // fillAfter keeps the final scale.
	            Animation scaleAnim = new ScaleAnimation( 2.0f, 1.0f, 2.0f, 1.0f , 
	                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	            scaleAnim.setDuration(1500);
	            scaleAnim.setFillAfter(true);
	            button.startAnimation( scaleAnim );
		}
		super.onStart();
		
	}


}
