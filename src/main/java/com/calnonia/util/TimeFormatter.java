/*
 * Formats second counts as text: m:ss clock strings, a zero-padded variant and short voice-message
 * lengths.
 */
package com.calnonia.util;

public class TimeFormatter {

	/**
	 * 转换格式 0:00
	 * @param totalSecond
	 * @return
	 */
	public static String formatMinutesSeconds(long totalSecond) {
		// The cast truncates values beyond the int range; e.g. 605 gives minute 10 and second 5,
		// passed through DateUtil.padTwoDigits.
		int totalseconds = (int) totalSecond;
		int second = totalseconds % 60;
		int minute = totalseconds / 60;
		
		return  minute + ":" + DateUtil.padTwoDigits(second);
	}

	public static String formatDurationPadded(long durationSeconds) {
		// Exactly 600 gives 10:00; other minute values get a leading 0, e.g. 125 gives 02:05, and
		// under a minute 7 gives 0:07.
		if (durationSeconds == 10 * 60) {
			return "10:00";
		} else if (durationSeconds >= 60) {
			long min = durationSeconds / 60;
			long sec = durationSeconds % 60;
			StringBuilder sb = new StringBuilder().append("0").append(min)
					.append(":").append((sec < 10) ? ("0" + sec) : sec);
			return sb.toString();
		} else {
			StringBuilder sb = new StringBuilder().append("0:").append(
					(durationSeconds < 10) ? ("0" + (durationSeconds)) : durationSeconds);
			return sb.toString();
		}
	}
	
	/**
	 * 格式化显示语音消息的时长
	 * @return
	 */
	public static String formatVoiceLength(long durationSeconds) { 
		int duration = (int) durationSeconds;
		int min = duration / 60;
		int second = duration % 60;
		// Exactly 60 seconds shows as 60" rather than 1'; otherwise 120 gives 2' and 125 gives
		// 2'5".
		if (min==1&&second==0) {
			min = 0;
			second = 60;
		}
		String r;
		if (min == 0)
			r = second+"\"";
		else if (second == 0)
			r = min + "'";
		else
			r = min + "'" + second + "\"";
		
		return r;
        
    }

	/** Seconds as m:ss, e.g. 75 gives "1:15". */
	public static String formatDuration(long seconds) {
		return formatMinutesSeconds(seconds);
	}

	public static String formatSeconds(long seconds) {
		return formatMinutesSeconds(seconds);
	}
}
