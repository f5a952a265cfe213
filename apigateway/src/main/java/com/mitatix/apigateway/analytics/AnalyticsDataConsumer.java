/*
 * Callback contract for analytics events: implementations registered with AnalyticsDataManager
 * receive each published AnalyticsWrapper through one onAnalyticsData call per event.
 */
package com.mitatix.apigateway.analytics;

import com.mitatix.apigateway.wrapper.AnalyticsWrapper;

public interface AnalyticsDataConsumer {
	/**
	 * Notification that new analytics data has been received. An interface that can be implemented by any consumer that wants
	 * to register themselves as an Analytics consumer. The <em>AnalyticsDataManager</em> keeps track of all consumers, and 
	 * publishes the recently received <em>AnalyticsWrapper</em> data.
	 * 
	 * @param analyticsWrapper
	 */
	public void onAnalyticsData(AnalyticsWrapper analyticsWrapper);
}
