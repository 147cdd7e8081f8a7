/*
 * Serializable bean describing a trace record. It holds an id, the creator's id together with a
 * UserMeta for that creator, a trace date string, start and end places, configured start and end
 * times, and first and last times each paired with a place. Every field is private and has a plain
 * getter and setter with no checks, so any value, including null, is stored as given.
 */
package com.pelvara.app.oa.outdoor.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class FieldInfo implements Serializable {

	private long id;
	private long createdById;
	/**
	 * Kept separately from createdById; neither setter updates the other, so callers must keep the
	 * two consistent.
	 */
	private UserMeta createdByIdInfo;
	/**
	 * Kept as a String, unlike the configured times, which are longs.
	 */
	private String traceDate;
	private String startPlace;
	private String endPlace;
	/**
	 * Primitive long, so an unset value reads as 0, not null.
	 */
	private long configStartTime;
	private long configEndTime;
	private long configFirstTime;   //第一次打卡时间
	private long configLastTime;    //末次打卡时间
	private String configFirstPlace;
	private String configLastPlace;


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCreatedById() {
		return createdById;
	}

	public void setCreatedById(long createdById) {
		this.createdById = createdById;
	}

	public UserMeta getCreatedByIdInfo() {
		return createdByIdInfo;
	}

	public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
		this.createdByIdInfo = createdByIdInfo;
	}


	public String getTraceDate() {
		return traceDate;
	}

	public void setTraceDate(String traceDate) {
		this.traceDate = traceDate;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}

	public String getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}

	public long getConfigStartTime() {
		return configStartTime;
	}

	public void setConfigStartTime(long configStartTime) {
		this.configStartTime = configStartTime;
	}

	public long getConfigEndTime() {
		return configEndTime;
	}

	public void setConfigEndTime(long configEndTime) {
		this.configEndTime = configEndTime;
	}

	public long getConfigFirstTime() {
		return configFirstTime;
	}

	public long getConfigLastTime() {
		return configLastTime;
	}

	public void setConfigLastTime(long configLastTime) {
		this.configLastTime = configLastTime;
	}


	public void setConfigFirstTime(long configFirstTime) {
		this.configFirstTime = configFirstTime;
	}


	public String getConfigFirstPlace() {
		return configFirstPlace;
	}

	public void setConfigFirstPlace(String configFirstPlace) {
		this.configFirstPlace = configFirstPlace;
	}

	public String getConfigLastPlace() {
		return configLastPlace;
	}

	public void setConfigLastPlace(String configLastPlace) {
		this.configLastPlace = configLastPlace;
	}
}
