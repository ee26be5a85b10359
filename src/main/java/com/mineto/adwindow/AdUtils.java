package com.mineto.adwindow;

import android.content.Context;

import com.mineto.adsync.AdManager;

/**
 * Reads the SDK's config items, each with a default for when the server has sent none.
 */
public class AdUtils {

	private static String getText( Context context, String key, String defaultValue ){
		String value = AdManager.getInstance( context ).getItemText( context, key );
		if( value == null || value.length() == 0 )
			return defaultValue;
		return value;
	}

	private static int getNumber( Context context, String key, int defaultValue ){
		try{
			return Integer.parseInt( getText( context, key, "" + defaultValue ).trim() );
		}catch( NumberFormatException e ){
			return defaultValue;
		}
	}

	public static String getShareTextTw( Context context ){
		return getText( context, "shareTextTw", "【分享】來聽聽百年嵐山竹林的聲音,助眠寶 https://play.google.com/store/apps/details?id=cn.garsatix.helperzz" );
	}

	public static String getShareTextCn( Context context ){
		return getText( context, "shareTextCn", "【分享】助眠宝，小清新催眠助手 http://m.app.so.com/detail/index?pname=cn.garsatix.helperzz&id=1921409" );
	}

	public static String getShareTextDefault( Context context ){
		return getText( context, "shareText", "Sleep helper https://play.google.com/store/apps/details?id=cn.garsatix.helperzz" );
	}

	public static boolean isShareDisabled( Context context ){
		return "true".equals( getText( context, "shareDisabled", "false" ) );
	}

	/**
	 * The package the notification ad promotes. "" when none.
	 */
	public static String getPromotedPackage( Context context ){
		return getText( context, "promotedPackage", "" );
	}

	/**
	 * The notification ad's id. 0 when there is none.
	 */
	public static int getCurrentAdId( Context context ){
		return getNumber( context, "adId", 0 );
	}

	public static String getAdUrl( Context context ){
		return getText( context, "adUrl", "" );
	}

	/**
	 * The notification's title and text, ';'-separated.
	 */
	public static String getAdContent( Context context ){
		return getText( context, "adContent", "" );
	}

	/**
	 * The least time between the first start and a notification ad, in hours.
	 */
	public static int getIntervalHours( Context context ){
		return getNumber( context, "intervalHours", 24 );
	}

	/**
	 * The packages, ';'-separated, of which one must be installed for the notification ad. "all"
	 * when any device may get it.
	 */
	public static String getAllowedTypes( Context context ){
		return getText( context, "allowedTypes", "all" );
	}
}
