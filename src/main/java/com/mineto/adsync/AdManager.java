/*
 * Singleton hub for ad and statistics sync, owning the local database and the "user_info"
 * preferences. fetchConfig starts a config download whose completion triggers fetchNews, which
 * downloads the ad list for the device region. A stat goes out directly, or is stored as a pending
 * row when the app is not yet initialized or a send fails; uploadPending later resends those rows.
 * Endpoint hosts and paths are kept encrypted and decrypted on each call, with one pair for CN,
 * HK, MO and TW and another for every other country.
 */
package com.mineto.adsync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.mineto.model.AdPacket;
import com.mineto.model.ConfigEncryptor;
import com.mineto.model.ConfigItem;
import com.mineto.model.PrefsUtil;
import com.mineto.model.ServerConfig;
import com.mineto.model.SystemUtil;
import com.mineto.model.sdk.SdkConfig;
import com.mineto.net.AppInitializer;
import com.mineto.net.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;

public class AdManager {
	private static AdManager instance;
	public static String valueStringKey="value_string";
	public static SdkConfig sdkConfig=null; 
	Context context;
	SharedPreferences prefs;
	
	/**
	 * Stores a pending stat row with its url, type and creation time; StatSendTask calls this for
	 * failed sends, and uploadPending reads such rows back.
	 */
	long insertRecord(String url,String type,String createtime) {		
		ContentValues cv=new ContentValues();
		cv.put("url", url);	
		cv.put("type", type);
		cv.put("create_time", createtime);
		return database.insertTmp(cv);		
	}

	private ImageDbHelper database;
	
	private AdManager(Context context) {
		this.context=context;
	
		database = ImageDbHelper.getInstance(this.context);
		prefs=this.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the first context passed in; later calls return the same instance whatever context
	 * they pass.
	 */
	public static AdManager getInstance(Context context) {
		if (instance == null)
			instance = new AdManager(context);		
		return instance;
	}

	void saveConfig(ArrayList data) {		
		database.insertList("config", data);
	}
	
	/**
	 * Only a positive inserted row count sets "isAdAvailable"; an empty list leaves the flag as it
	 * was.
	 */
	void saveAdPackets(ArrayList data) {	
		long rows=database.insertList("packet", data);
		if(rows>0)
		{
			prefs.edit().putBoolean("isAdAvailable", true).commit();
		}
	}
	
	private long insertRecordNow(String url) {		
		return insertRecord(url, "", System.currentTimeMillis()+"");
	}
	
	static String httpGet(String url) {
		return HttpUtil.httpGet(url);
	}
	
	private String[] countryCodes={"CN","HK","MO","TW"};
	/**
	 * Any country outside countryCodes, for example "US", selects the second encrypted host.
	 */
	private String getApiHost(String country)
	{
		String host="3f0a7ec7498bf55f7d714d83e4dee5488ea0f95650dc09426adc216cb5214399af8ecc9869dc5e8340459fff1cae28f6";
		if(!Arrays.asList(countryCodes).contains(country))
		{
			host="a16c439bfc9860f94492c146b2f1f0d81337463bdffaefe2cc658054aaa947b2e6618bae8d3345ccfe933428a7d965e2";
		}
		return encryptor.decrypt(host);
	}
	
	final String getApiPath(String country)
	{
		String path="3f0a7ec7498bf55f7d714d83e4dee5488ea0f95650dc0942b39804f246518941aea1ed1c159c99ec9e561ba97bd13f5ed08453e04c33ebce";
		if(!Arrays.asList(countryCodes).contains(country))
		{
			path="a16c439bfc9860f94492c146b2f1f0d8bdbc985a70c7715574d1c01ab49bb0ca0e4e955b350fac6282c8952b454bc731561e78a4267fa28e";
		}
		return encryptor.decrypt(path);
	}
	
	private String encodeParam(String value)
	{
		try {
			return URLEncoder.encode(value,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}
	
	public AdPacket getAdPosition(String code) {
		ArrayList records = database.queryPackets("ad_position", code);
		if (records.size() < 1) {
			return null;
		} else {
			AdPacket record = (AdPacket) records.get(0);
			return record;
		}
	}
	
	/**
	 * Returns the value of the first config item with the given code, or an empty string when
	 * there is none or the query throws.
	 */
	public String getItemText(Context context,String code) {
		String result = "";
		try {
			ArrayList items = queryItems(code);
			if (items.size() < 1) {
				result = "";
			} else {
				ConfigItem item = (ConfigItem) items.get(0);
				result = item.getValue();
			}

		} catch (Exception e) {

		}
		return result;
	}
	
	private ConfigEncryptor encryptor=new ConfigEncryptor();
	public ArrayList queryItems(String... args) {
		return database.queryConfigs(args);
	}
	
	private String secretKey="6cc573ca21982a03a7bc8de705fa88733ffa497162c2f23577bdb9339a72e46f13b2ddfee8967720";
	private final String cnHost="3f0a7ec7498bf55f7d714d83e4dee5488ea0f95650dc09426adc216cb5214399af8ecc9869dc5e8340459fff1cae28f6";
	private final String intlHost="a16c439bfc9860f94492c146b2f1f0d81337463bdffaefe2cc658054aaa947b2e6618bae8d3345ccfe933428a7d965e2";
	private final String cnPath="3f0a7ec7498bf55f7d714d83e4dee5488ea0f95650dc0942b39804f246518941aea1ed1c159c99ec9e561ba97bd13f5ed08453e04c33ebce";
	private final String intlPath="a16c439bfc9860f94492c146b2f1f0d8bdbc985a70c7715574d1c01ab49bb0ca0e4e955b350fac6282c8952b454bc731561e78a4267fa28e";
	private final String failureJson="{\"result\":false,\"message\":\"请求失败\",\"data\":null}";
	
	public void reload() {
		uploadPending(null);
	}
	public int markDownloaded(String id){
		if(AppInitializer.initialized)
		return  database.markDownloaded(id);
		else
			return 0;
	}
	
public void fetchConfig(Context context) {
		if (AppInitializer.isNetworkAvailable(context)) {
			
			new ConfigLoadTask(this).execute(new String[]{encryptor.decrypt("6cc50d8190492bb574d6a440d5208777efef8c56940b4d0f53d0b055cf714aaffeb63df1f8d27383")});
			
		}
		
	}
	
	public void fetchNews(Context context) {
		if (AppInitializer.isNetworkAvailable(context)) {		
			
			String api = encryptor.decrypt("6cc50d8190492bb574d6a440d5208777efef8c56940b4d0faea51cb7b037e5568422cbd263c22b05");
			
			ServerConfig sc=ServerConfig.getInstance(context);
			// Only the first comma-separated part of the region info matters: "US,en" gives the
			// base path plus "_us", while "CN,zh" keeps the base path.
			String[] countryArray=sc.regionInfo.split(",");
			// non-CN regions use a suffixed endpoint
			if(!"CN".equals(countryArray[0]))
				api=api+"_"+countryArray[0].toLowerCase(Locale.getDefault());
			new AdFetchTask(this).execute(new String[]{api});
			 
			
		}
	}
	
	/**
	 * Drains pending rows of the given type (null when called from reload) and resends them three
	 * ways: non-URL rows are replayed through reportStat, activation URLs are sent one by one with
	 * ct appended, and all remaining rows are merged into one request.
	 */
	public void uploadPending(String type)
	{
		if(!AppInitializer.initialized)
		return;
		ArrayList data=database.pollTmpData(type);
		if(data.isEmpty()) return;
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<String> encodeList=new ArrayList<String>();
		String records="";
		for (Object obj : data) {
			ContentValues value=(ContentValues) obj;
			String url=value.getAsString("url");
			// A row without "http" holds a plain action name stored by reportStat before
			// initialization.
			if(!url.contains("http"))
			{
				encodeList.add(url);
				continue;
			}
			if(url.contains("first_active")||url.contains("addicted_pack")||url.contains("active_today"))
			{
				if(!url.contains("&ct="))
				{
					url+="&ct="+value.getAsString("create_time");
				}
				urlList.add(url);
				continue;
			}
			// other records are batched into a single request
			String[] vals=url.split("&");
			// In a URL from buildStatUrl the third '&' part is "mc=<action>", so substring(3)
			// keeps the action; "...an=x&av=1&mc=play&c=y" adds "play;" to the batch.
			if(vals[2].length()>0)
			{
				
				records+=(vals[2].substring(3)+";");				
			}
								
		}
		for (String str : encodeList) {			
			reportStat(str);
		}
		for (String url : urlList) {
			new StatSendTask(this).execute(new String[]{url, null});
		}
		if(records.length()>0)
		{
			// Drops the trailing semicolon, so "a;b;" becomes "a;b", and the batch uses the last
			// row's creation time as ct.
			records=records.substring(0,records.length()-1);
			ServerConfig serverConfig=ServerConfig.getInstance(context);
			String url=String.format(getApiHost(serverConfig.getCountry()) +"an=%s&av=%s&mc=%s&c=%s&ct=%s", serverConfig.appName,serverConfig.appVersion,records,serverConfig.channel,((ContentValues) data.get(data.size()-1)).getAsString("create_time"));
			new StatSendTask(this).execute(new String[]{url, null});
		}
	}
	
	public String buildStatUrl(String act)
	{
		ServerConfig serverConfig=ServerConfig.getInstance(context);
		String url=String.format(getApiHost(serverConfig.getCountry()) +"an=%s&av=%s&mc=%s&c=%s", serverConfig.appName,serverConfig.appVersion,act,serverConfig.channel);
		// first_active clears its preference flag and switches to a longer URL with device id,
		// client name, URL-encoded region info, client version and model.
		if(act.equals("first_active"))
		{
			PrefsUtil.setBoolean(context, "first_active",false);
			url=String.format(getApiHost(serverConfig.getCountry()) +"an=%s&av=%s&mc=%s&c=%s&ic=%s&cln=%s&clp=%s&clv=%s&clm=%s", serverConfig.appName,serverConfig.appVersion,act,serverConfig.channel,serverConfig.deviceId,serverConfig.clientName,  encodeParam(serverConfig.regionInfo) , serverConfig.clientVersion,serverConfig.clientModel);
		}
		if(act.equals("active_today"))
		{
			// active_today adds the encoded region info and the device id to the short form.
			url=url+="&clp="+encodeParam(serverConfig.regionInfo)+"&ic="+serverConfig.deviceId;
			
		}
		return url;
	}
	
	/**
	 * Before initialization the action is only stored as a pending row; after it, the action is
	 * posted with app, channel, device and client details on a new cached-pool thread through
	 * StatRunnable.
	 */
	public void reportStat(String act) {
		if(!AppInitializer.initialized)
		{
			insertRecordNow(act);
			return;
		}
		ServerConfig serverConfig=ServerConfig.getInstance(context);
		String args=String.format("an=%s&av=%s&c=%s&re=%s&ic=%s&clp=%s&clv=%s&clm=%s&clmd=%s&issys=%s",
				serverConfig.appName,serverConfig.appVersion,serverConfig.channel,act,serverConfig.deviceId,serverConfig.regionInfo,serverConfig.clientVersion, serverConfig.clientModel,serverConfig.clientModelDetail,SystemUtil.isSystemApp(context));
		Executors.newCachedThreadPool().execute(new StatRunnable(this,serverConfig, args));		
	}
}
