package com.mineto.adsync;

/**
 * A row of the contacts table: an image stored under a name.
 */
public class Contact {

	int id;

	String name;

	byte[] image;

	public Contact() {
	}

	public Contact(String name, byte[] image) {
		this.name = name;
		this.image = image;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public byte[] getData() {
		return image;
	}
}
