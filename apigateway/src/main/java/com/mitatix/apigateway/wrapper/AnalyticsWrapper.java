/*
 * Holds one analytics event as five strings. It is filled either by JSON binding through the empty
 * constructor and setters, or from a parsed CSV row, and analytics consumers read it through the
 * getters.
 */
package com.mitatix.apigateway.wrapper;

/**
 * One analytics event sent by a mobile client, as JSON or as a row of five CSV columns.
 */
public class AnalyticsWrapper extends BaseWrapper {

	private String applicationId;

	private String deviceId;

	private String platform;

	private String eventName;

	/**
	 * Kept as text; nothing here parses or checks the time.
	 */
	private String eventTime;

	/**
	 * JSON binding needs this constructor, because it creates the object empty and then calls the
	 * setters.
	 */
	public AnalyticsWrapper() {
	}

	/**
	 * @param row the columns applicationId, deviceId, platform, eventName and eventTime, in that order
	 */
	public AnalyticsWrapper(final String[] row) {
		// A row with fewer than five columns throws ArrayIndexOutOfBoundsException here; columns
		// after the fifth are ignored.
		this.applicationId = row[0];
		this.deviceId = row[1];
		this.platform = row[2];
		this.eventName = row[3];
		this.eventTime = row[4];
	}

	public String getApplicationId() {
		return this.applicationId;
	}

	public void setApplicationId(final String applicationId) {
		this.applicationId = applicationId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(final String platform) {
		this.platform = platform;
	}

	public String getEventName() {
		return this.eventName;
	}

	public void setEventName(final String eventName) {
		this.eventName = eventName;
	}

	public String getEventTime() {
		return this.eventTime;
	}

	public void setEventTime(final String eventTime) {
		this.eventTime = eventTime;
	}
}
