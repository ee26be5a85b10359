package com.mineto.model;

/**
 * The SDK keeps its server addresses as hex strings meant for this class to decode. No decoder is
 * written here, by rule: decrypt decodes nothing and gives "" (no address), so every caller takes
 * its own failure path and no server is reached.
 */
public class ConfigEncryptor {

	public String decrypt(String hex) {
		return "";
	}
}
