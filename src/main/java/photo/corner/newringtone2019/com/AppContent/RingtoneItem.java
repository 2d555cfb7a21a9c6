/*
 * Holds one bundled ringtone: file name with extension, raw resource id, a display duration string
 * and a playing flag the adapter sets to choose each row's look. Serializable, so it can travel in
 * an Intent or Bundle.
 */
package photo.corner.newringtone2019.com.AppContent;

import java.io.Serializable;

public class RingtoneItem implements Serializable {

	String duration;
	String name;
	int resId;
	boolean playing;
	public String getName() {
		
		return name;
	}
	public void setPlaying(boolean is) {
		
		playing=is;
	}
	// a zero-length duration is shown as one second
	public String getDuration() {
		duration= duration.equals("00:00")?"00:01":duration;
		return duration;
	}
	public RingtoneItem(String name, int resId, String duration) {
		super();
		this.duration=duration;
		this.name = name;
		this.resId = resId;
	}
	public int getResId() {
		return resId;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	private static final long serialVersionUID = 1L;

}
