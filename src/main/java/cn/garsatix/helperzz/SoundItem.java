package cn.garsatix.helperzz;

/**
 * Per-sound state. name is fixed at construction; the flags start false, progress at 0 and title
 * empty.
 */
public class SoundItem {

	public SoundItem(String name) {
		this.name = name;
		this.selected = false;
		this.playing = false;
		this.downloaded = false;
	}

	public String getTitle() {
		return title;
	}
	
	public void setProgress(int progress){
		this.progress = progress;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDownloaded(boolean downloaded){
		this.downloaded = downloaded;
	}
	
	
	public void setPlaying(boolean playing){
		this.playing = playing;
	}

	String name;
	
	boolean selected;
	boolean playing;
	boolean downloaded;
	int progress = 0;

	String title = "";
}
