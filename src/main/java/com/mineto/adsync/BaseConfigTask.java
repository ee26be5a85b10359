/*
 * Background task that downloads a JSON config list from the first URL, strips a leading byte
 * order mark, parses it into ConfigItem records and saves them through AdManager on the main
 * thread. Until AppInitializer reports that it is initialized, it returns null and saves nothing.
 * Subclasses hook in by overriding deliverConfig.
 */
package com.mineto.adsync;

import android.os.AsyncTask;

import com.mineto.model.ConfigItem;
import com.mineto.model.JsonParser;
import com.mineto.net.AppInitializer;

import java.util.ArrayList;

public class BaseConfigTask extends AsyncTask{
	final AdManager manager;
	public BaseConfigTask(AdManager manager) {
		super();	
		this.manager=manager;
	}
	
	protected ArrayList parseConfig(String... sUrl) {
		ArrayList configs=null;
		if(!AppInitializer.initialized)
		return configs;		
		String result=AdManager.httpGet(sUrl[0]);
		// strip a UTF-8 byte order mark
		if(result!=null&&result.startsWith("\ufeff"))
		{	
			result=result.substring(1);			
		}
		ConfigItem config = new ConfigItem();
		configs = new JsonParser().parseList(config, result);
		return configs;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	protected void deliverConfig(ArrayList config)
	{
		super.onPostExecute(config);
		if (config != null)
			manager.saveConfig(config);	
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		return parseConfig((String[]) params);
	}

	@Override
	protected void onPostExecute(Object config) {			
		deliverConfig((ArrayList) config);
	}
}
