package com.mineto.adsync;

import java.util.ArrayList;

class ConfigLoadTask extends BaseConfigTask {
	final AdManager manager;
	ConfigLoadTask(AdManager manager)
	{			
		super(manager);
		this.manager=manager;
	}
	@Override
	protected void deliverConfig(ArrayList config)
	{
		super.deliverConfig(config);	
		manager.fetchNews(manager.context);		
	}
}
