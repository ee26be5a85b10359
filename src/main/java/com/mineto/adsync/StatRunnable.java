/*
 * Runnable that posts a prepared stat query string to the encrypted API path chosen for the
 * config's country and ignores the response.
 */
package com.mineto.adsync;

import com.mineto.model.ServerConfig;
import com.mineto.net.HttpUtil;

class StatRunnable implements Runnable {
	final AdManager manager;
	private final ServerConfig config;
	private final String args;

	StatRunnable(AdManager manager,ServerConfig config, String args) {
		this.manager=manager;
		this.config=config;
		this.args=args;
	}

	@Override
	public void run() {
		HttpUtil.httpPost(manager.getApiPath(config.getCountry()), args);
	}

}
