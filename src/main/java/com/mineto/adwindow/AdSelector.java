/*
 * Chooses which ad config to show, based on the package that AdUtils reports as promoted. If that
 * package is installed, the first config whose package name contains it is returned. If it is not
 * installed, two shopping packages get no ad, and any other package falls back to the first config
 * whose own package is installed. Null comes back when no promoted package is reported or nothing
 * matches. The config list is built lazily, once, in a static field.
 */
package com.mineto.adwindow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdSelector {
	
	public static ArrayList adList;
	
	public static AdConfig getAd( Context context ){
		
		AdConfig ad = null;
		initAds();
		String packageName = AdUtils.getPromotedPackage(context);

		if( packageName != null && packageName.length() != 0 ){

			boolean installed = isPackageInstalled( packageName, context );
			if( !installed ){
				// no fallback ad for these shopping apps
				if( "com.taobao.taobao".equals(packageName ) || "com.jingdong.app.mall".equals(packageName) ){
					ad = null;
				}
				else{
					ad = findInstalledAd( context );
				}
			}
			else{
				ad = findAdByPackage( packageName );
			}
		}
		return ad;
	}
	
	private static AdConfig findAdByPackage( String packageName ){
		
		for( Iterator it = adList.iterator(); it.hasNext(); ){
			AdConfig ad = (AdConfig) it.next();
			if(ad.packageName.contains(packageName))
				return ad;
		}
		return null;
	}

	public static void initAds(){
		
		if( adList == null ){
			adList = new ArrayList();
			adList.add( new AdConfig( R.drawable.hyb, "protect.eye", "护眼宝" )); 
		}
	}
		
	public static boolean isPackageInstalled( String packageName, Context context ){
		
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages( 0 );
		boolean is = false;
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo pin = packages.get(i);
			// Matches a substring rather than the whole name, so "protect.eye" matches any
			// installed package whose name contains it.
			if (pin.packageName.contains(packageName)) {
				is = true;
				break;
			}
		}
		return is;
	}
	
	private static AdConfig findInstalledAd( Context context ){
		
		for( Iterator it = adList.iterator(); it.hasNext(); ){
			AdConfig ad = (AdConfig) it.next();
			boolean installed = isPackageInstalled( ad.packageName, context );
			if( installed )
				return ad;
		}
		return null;
	}
	
}
