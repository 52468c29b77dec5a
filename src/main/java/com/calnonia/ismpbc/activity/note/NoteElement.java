/*
 * Serializable holder for one note being composed: its home id, text, media list, recipient ids,
 * extension string and an optional message to forward. The publishing screens pass it to their
 * panels through bundles and read it back when the note is submitted.
 */
package com.calnonia.ismpbc.activity.note;

import com.calnonia.ismpbc.model.Rmsg;

import java.io.Serializable;

public class NoteElement implements Serializable
{
	private long homeId;
	private String content;
	private String mediaList;
	private String toAids;
	private String ext;//扩展字段
	private Rmsg rmsg;//要转发的rmsg对象

	public NoteElement() {
		super();
		// ext starts as an empty string rather than null, so a note that never sets it still sends
		// a non-null extension value.
		ext="";
	}
	public String getContent()
	{
		return content;
	}
	public String getExt() {
		return ext;
	}
	public long getHomeId()
	{
		return homeId;
	}
	public String getMediaList()
	{
		return mediaList;
	}
	public Rmsg getRmsg() {
		return rmsg;
	}
	public String getToAids() {return toAids;}

	public void setContent(String content)
	{
		this.content = content;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setHomeId(long homeId)
	{
		this.homeId = homeId;
	}
	public void setMediaList(String mediaList)
	{
		this.mediaList = mediaList;
	}
	public void setRmsg(Rmsg rmsg) {
		this.rmsg = rmsg;
	}
	public void setToAids(String toAids) {
		this.toAids = toAids;
	}
}
