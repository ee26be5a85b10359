/*
 * Background task that downloads a JSON ad list from the given URL, parses it into AdPacket
 * records and stores them through AdManager. Two extra records kept in the local config,
 * "compatAdItem" and "newsItem", are parsed too and put at the front of the list when their
 * keywords match the device region. An empty response clears the "isAdAvailable" flag, and a save
 * that inserts rows sets it again.
 */
package com.mineto.adsync;

import android.os.AsyncTask;

import com.mineto.model.AdPacket;
import com.mineto.model.ConfigRecord;
import com.mineto.model.JsonParser;
import com.mineto.model.ServerConfig;
import com.mineto.net.AppInitializer;

import java.util.ArrayList;

public class AdFetchTask extends AsyncTask {
	final AdManager manager;
	public AdFetchTask(AdManager manager) {
		super();
		this.manager=manager;		
	}
	
	/**
	 * A packet qualifies when one of its semicolon-separated keywords is a substring of the region
	 * info and its status is zero or more; for keywords "CN;HK" and region "CN,zh", "CN" matches.
	 * An empty keyword string or an empty region never qualifies.
	 */
	private boolean isEligible(AdPacket packet)
	{
		boolean result=false;
		String keywords=packet.getKeywords();
		boolean keywordMatch=false;		
		if(keywords!=null&&keywords.length()>0)
		{
			String[] keyArray=splitKeywords(keywords);
			if(keyArray!=null)
			{
				String region=ServerConfig.getInstance(manager.context).regionInfo;					
				if(region!=null&&region.length()>0)
				{
					for(int i=0;i<keyArray.length;i++)
					{	
						if(region.contains(keyArray[i]))
						{
							keywordMatch=true;
							break;
						}
					}
				}
				
			}
		}			
		
		if(keywordMatch&&packet.getStatus()>=0)
		{
			result=true;
		}
		return result;
	}
	
	private String[] splitKeywords(String keywords)
	{
		return keywords.split(";");
	}
	
	protected ArrayList parseAds(String... sUrl) {
		ArrayList ads=null;
		if(!AppInitializer.initialized)
		return ads;
		String result=AdManager.httpGet(sUrl[0]);
		if(result.trim().equals(""))
		{
			manager.prefs.edit().putBoolean("isAdAvailable", false).commit();
			return ads;
		}
		if(result!=null&&result.startsWith("\ufeff"))
		{	
			result=result.substring(1);			
		}
		JsonParser parser=new JsonParser(manager.context);
		AdPacket packet=new AdPacket();
		ads=parser.parseList(packet, result);
		String compatString=manager.getItemText(manager.context, "compatAdItem");
		if(compatString!=null&&compatString.length()>0)
		{
			ConfigRecord record = parser.parseItem(packet, compatString);
			if(record!=null&&isEligible((AdPacket) record))
			{
				// newsItem is inserted after compatAdItem, so when both qualify the news record
				// ends up first.
				ads.add(0, record);
			}
		}
		
		String newsString=manager.getItemText(manager.context, "newsItem");
		if(newsString!=null&&newsString.length()>0)
		{
			ConfigRecord record = parser.parseItem(packet, newsString);
			if(record!=null&&isEligible((AdPacket) record))
			{
				ads.add(0, record);
			}
		}
		return ads;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	protected void deliverAds(ArrayList ads)
	{
		super.onPostExecute(ads);	
		if (ads != null) {
			manager.saveAdPackets(ads);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {			
		return parseAds((String[]) params);
	}

	@Override
	protected void onPostExecute(Object packets) {		
		deliverAds((ArrayList) packets);
	}

}
