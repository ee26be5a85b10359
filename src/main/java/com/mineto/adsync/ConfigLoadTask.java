/*
 * Config task that starts fetchNews after each delivery, whether or not any config was saved.
 */
package com.mineto.adsync;

import java.util.ArrayList;

class ConfigLoadTask extends BaseConfigTask {
	ConfigLoadTask(AdManager manager)
	{			
		super(manager);
	}
	@Override
	protected void deliverConfig(ArrayList config)
	{
		super.deliverConfig(config);	
		manager.fetchNews(manager.context);		
	}
}
