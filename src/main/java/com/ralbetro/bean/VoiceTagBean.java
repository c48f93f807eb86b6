/*
 * A plain holder for one row of the VoiceOrder table, filled and read by the voice order helpers
 * in Setting; order maps to the site column.
 */
package com.ralbetro.bean;

/**
 * A site tag of the config panel: its name (voice), its site address (order) and its type
 * (Constans.TYPE_SYSTEM or TYPE_USER).
 */
public class VoiceTagBean {
	/**
	 * The table's AUTOINCREMENT key; it stays 0 on a bean that was never read back.
	 */
	private int id;
	private String voice;
	private String order;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
