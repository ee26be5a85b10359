/*
 * Background task that sends one stat GET request and, if the JSON reply does not report success,
 * stores the URL as a pending row for uploadPending to retry. Its arguments are the URL and an
 * optional type. A type of "delay" skips the request and counts as a failure, as do an
 * uninitialized app, an empty body and an exception.
 */
package com.mineto.adsync;

import android.os.AsyncTask;

import com.mineto.model.JsonParser;
import com.mineto.net.AppInitializer;

public class StatSendTask extends AsyncTask{
	final AdManager manager;
	public StatSendTask(AdManager manager) {
		super();
		this.manager=manager;		
	}
	private boolean success=false;
	
	private String requestUrl="";
	private String requestParam="";
	protected String requestInBackground(String... sUrl) {
		requestUrl=sUrl[0];
		if(sUrl.length>1)
		{
			// A null type, which every caller in AdManager passes, becomes the string "null" here.
			requestParam=sUrl[1]+"";
			if("delay".equals(requestParam))
			{
				return "{\"result\":false,\"message\":\"请求失败\",\"data\":null}";
			}
		}
		
		try
		{
		if(!AppInitializer.initialized)
		return "{\"result\":false,\"message\":\"请求失败\",\"data\":null}";
		String response=AdManager.httpGet(sUrl[0]);
		if(response.length()!=0)
		{
			return response;
		}
		else
		{
			return "{\"result\":false,\"message\":\"请求失败\",\"data\":null}";
		}
		}catch(Exception e){
		}
		return "{\"result\":false,\"message\":\"请求失败\",\"data\":null}";
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	protected void deliverResult(String result)
	{
		super.onPostExecute(result);		
		JsonParser parser=new JsonParser();
		success=parser.isSuccess(result);
		// keep failed requests for a later retry
		if(!success)
		{
			String defaultTime=System.currentTimeMillis()+"";
			// The stored creation time is whatever follows "&ct=", so "...&mc=x&ct=1700" keeps
			// "1700"; without ct the current time is used.
			String createTime=requestUrl.contains("&ct=")?requestUrl.split("&ct=")[1]: defaultTime;
			manager.insertRecord(requestUrl,requestParam,createTime);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {		
		return requestInBackground((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		deliverResult((String) result);
	}
}
