package com.mineto.adwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.mineto.activity.MyWebViewActivity;
import com.mineto.adsync.AdManager;
import com.mineto.model.AdPacket;
import com.notification.progress.download.DownloadManager;

/**
 * Shows the ad of one ad position on a view, and opens it in an AdDialog when the view is tapped.
 */
public class AdController {

	/**
	 * The ad shown. null when the position has none.
	 */
	public AdPacket info;
	public int iconResId;
	private String key;
	private int viewId;
	private AdCallback mode;
	private View container;
	private Context context;
	private String defaultAd;
	private AdDialog dialog;

	/**
	 * countView and flag are taken for the caller's sake; nothing here reads them.
	 */
	public AdController( String key, int viewId, TextView countView, AdCallback mode, View container, Activity activity, int iconRes, boolean flag ){
		this( key, viewId, mode, container, activity, iconRes );
	}

	/**
	 * defaultAd is the ad used while the position has none: "id;type;title;image;link;browser;name".
	 * country is taken for the caller's sake; nothing here reads it.
	 */
	public AdController( String key, int viewId, AdCallback mode, View container, Activity activity, int iconRes, String defaultAd, String country ){
		this( key, viewId, mode, container, activity, iconRes );
		this.defaultAd = defaultAd;
		if( info == null )
			readAd();
	}

	public AdController( String key, int viewId, AdCallback mode, View container, Context context, int iconRes ){
		this.key = key;
		this.viewId = viewId;
		this.mode = mode;
		this.container = container;
		this.context = context;
		this.iconResId = iconRes;
		readAd();
	}

	private void readAd(){
		info = AdManager.getInstance( context ).getAdPosition( key );
		if( info == null && defaultAd != null ){
			String[] values = defaultAd.split( ";" );
			// id;type;title;image;link;browser;name
			info = new AdPacket( null, values[2], values[0], null, values[4], null, values[3], values[5],
					values[1], key, null, values[6], null, null, 0, 0 );
		}
	}

	/**
	 * DONT_SHOW_AFTER_COMPLETED hides an ad once it has been opened.
	 */
	private boolean canShow(){
		if( info == null )
			return false;
		if( mode == AdCallback.DONT_SHOW_AFTER_COMPLETED ){
			String ids = context.getSharedPreferences( "user_info", Context.MODE_PRIVATE ).getString( "completedAdIds", "," );
			return !ids.contains( "," + info.getAdId() + "," );
		}
		return true;
	}

	/**
	 * Shows the view when there is an ad to show. Without one the view is left as it is.
	 */
	public void show(){
		if( !canShow() )
			return;
		View view = container.findViewById( viewId );
		view.setVisibility( View.VISIBLE );
		view.setOnClickListener( new AdClickListener(this) );
		load();
	}

	public void refresh(){
		readAd();
		show();
	}

	public void setVisibility( int visibility ){
		container.findViewById( viewId ).setVisibility( visibility );
	}

	AdDialog getDialog(){
		if( dialog == null )
			dialog = new AdDialog( context, R.style.notitle_dialog, this );
		return dialog;
	}

	/**
	 * Caches the ad's image for the dialog on another thread.
	 */
	public void load(){
		if( info == null )
			return;
		new Thread( new ImageCacheRunnable( context, info.getName() + "_small", info.image_url, getDialog() ) ).start();
	}

	protected boolean showAd(){
		if( info == null )
			return false;
		getDialog().show();
		return true;
	}

	/**
	 * Opens the ad's link: an apk is downloaded, a "mywebview" link opens in MyWebViewActivity,
	 * anything else in its own app. The ad then counts as completed.
	 */
	public void open(){
		String url = info.download_link;
		if( url == null || url.length() == 0 )
			url = info.browser_url;
		url = url.trim();
		if( url.contains( ".apk" ) ){
			int id = 0;
			try{
				id = Integer.parseInt( info.getAdId() );
			}catch( NumberFormatException e ){ }
			DownloadManager.startDownload( context, id, iconResId, info.getName(), url );
		}
		else if( url.contains( "mywebview" ) ){
			Intent intent = new Intent( context, MyWebViewActivity.class ).putExtra( "myUrl", url );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity( intent );
		}
		else{
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			try{
				context.startActivity( intent );
			}catch( Exception e ){ }
		}
		SharedPreferences prefs = context.getSharedPreferences( "user_info", Context.MODE_PRIVATE );
		String ids = prefs.getString( "completedAdIds", "," );
		prefs.edit().putString( "completedAdIds", ids + info.getAdId() + "," ).commit();
	}
}
