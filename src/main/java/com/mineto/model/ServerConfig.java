package com.mineto.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

/**
 * What the SDK tells its server about this app and device, read from the device.
 */
public class ServerConfig {

	private static ServerConfig instance;

	private Context context;

	/** the country code, then the language: "US,en" */
	public String regionInfo;
	public String appName;
	public String appVersion;
	/** the store the app was installed from */
	public String channel;
	public String deviceId;
	public String imei;
	public String clientName;
	public String clientVersion;
	public String clientModel;
	public String clientModelDetail;
	/** the installed packages' names, ';'-separated */
	public String allowedPackages;

	private ServerConfig(Context context) {
		this.context = context.getApplicationContext();
		refresh();
	}

	public static synchronized ServerConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ServerConfig(context);
		}
		return instance;
	}

	public String getCountry() {
		return regionInfo.substring(0, regionInfo.indexOf(','));
	}

	public void refresh() {
		Locale locale = Locale.getDefault();
		regionInfo = locale.getCountry() + "," + locale.getLanguage();
		PackageManager pm = context.getPackageManager();
		appName = context.getPackageName();
		appVersion = "";
		try {
			PackageInfo info = pm.getPackageInfo(appName, 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		channel = pm.getInstallerPackageName(appName);
		if (channel == null)
			channel = "";
		deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// reading the IMEI needs a phone permission the app does not ask for
		imei = deviceId;
		clientName = Build.MANUFACTURER;
		clientVersion = Build.VERSION.RELEASE;
		clientModel = Build.MODEL;
		clientModelDetail = Build.PRODUCT;
		String packages = "";
		List<PackageInfo> installed = pm.getInstalledPackages(0);
		for (PackageInfo info : installed)
			packages += info.packageName + ";";
		allowedPackages = packages;
	}
}
