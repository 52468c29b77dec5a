/*
 * Two lookups between sound file names and display labels. Unmatched input falls back to the
 * system-sound label or to scs_message.mp3. A null name throws NullPointerException because equals
 * is called on it.
 */
package app.account2;

public class SoundFileMapper {

	public static String toDisplayName(String soundName) {
		// Both slience.caf and scs_message.mp3 give the system-sound label, so slience.caf mapped
		// here and back through toFileName becomes scs_message.mp3.
		if(soundName.equals("slience.caf")){
			return "系统声音";
		}
		if(soundName.equals("scs_message.mp3")){
			return "系统声音";
		}
		if(soundName.equals("dog.mp3")){
			return "狗";
		}
		if(soundName.equals("sheep.mp3")){
			return "羊";
		}
		if(soundName.equals("cow.mp3")){
			return "牛";
		}
		if(soundName.equals("bird.mp3")){
			return "鸟";
		}
		if(soundName.equals("frog.mp3")){
			return "青蛙";
		}
		if(soundName.equals("cat.mp3")){
			return "猫";
		}
		return "系统声音";
	}

	public static String toFileName(String soundName){
		// The none label is the only input that gives slience.caf.
		if(soundName.equals("无")){
			return "slience.caf";
		}
		if(soundName.equals("系统声音")){
			return "scs_message.mp3";
		}
		if(soundName.equals("狗")){
			return "dog.mp3";
		}
		if(soundName.equals("羊")){
			return "sheep.mp3";
		}
		if(soundName.equals("牛")){
			return "cow.mp3";
		}
		if(soundName.equals("鸟")){
			return "bird.mp3";
		}
		if(soundName.equals("青蛙")){
			return "frog.mp3";
		}
		if(soundName.equals("猫")){
			return "cat.mp3";
		}
		return "scs_message.mp3";
	}
}
