package cn.garsatix.helperzz;

/**
 * Per-sound state. name is fixed at construction; the flags start false, index at 0 and the
 * download link empty.
 */
public class SoundItem {

	public SoundItem(String name) {
		this.name = name;
		this.selected = false;
		this.available = false;
		this.downloadRequested = false;
	}

	public String getDownloadLink() {
		return downloadLink;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}
	
	public void setDownloadRequested(boolean downloadRequested){
		this.downloadRequested = downloadRequested;
	}
	
	
	public void setAvailable(boolean available){
		this.available = available;
	}

	String name;
	
	boolean selected;
	boolean available;
	boolean downloadRequested;
	int index = 0;

	String downloadLink = "";
}
