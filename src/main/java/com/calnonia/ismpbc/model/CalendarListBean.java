/*
 * Read-only calendar entry built once from a JSONObject: times, summary, remark, ids, a repeat
 * rule and whole-day and alarm values. The class has getters but no setters, so values only change
 * by building a new instance.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CalendarListBean implements Serializable {

	private long startTime;
	private long endTime;
	private String summary;
	private String remark;
	private String id;
	private int rule;
	private int parentid;
	private long eventid;
	private long stoptime;
	private int wholeday;
	private long alarmTime;
	private static final long serialVersionUID = 0;

	/**
	 * Two fields take their values from differently named keys: remark comes from description and
	 * parentid from cversion. Absent keys give 0 or an empty string.
	 */
	public CalendarListBean(JSONObject json) {
		this.rule = json.optInt("rule");
		this.startTime = json.optLong("startTime");
		this.summary = json.optString("summary");
		this.id = json.optString("id");
		this.eventid = json.optLong("eventid");
		this.endTime = json.optLong("endTime");
		this.stoptime = json.optLong("stoptime");
		this.wholeday = json.optInt("wholeday");
		this.remark = json.optString("description");
		this.alarmTime = json.optLong("alarmTime");
		this.parentid = json.optInt("cversion");
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getEventid() {
		return eventid;
	}

	public String getId() {
		return id;
	}

	public int getParentid() {
		return parentid;
	}

	public String getRemark() {
		return remark;
	}

	public int getRule() {
		return rule;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStoptime() {
		return stoptime;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Returns the same value as getStartTime.
	 */
	public long getTime() {
		return startTime;
	}

	public int getWholeday() {
		return wholeday;
	}

}
