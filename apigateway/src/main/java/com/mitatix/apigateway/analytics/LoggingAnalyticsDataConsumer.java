/*
 * Adds a log writer to the analytics event flow. Spring builds the component and injects the
 * shared AnalyticsDataManager, and only then adds it to that manager's consumers, so every event
 * the manager hands out also reaches onAnalyticsData.
 */
package com.mitatix.apigateway.analytics;

import com.mitatix.apigateway.wrapper.AnalyticsWrapper;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registers itself with the AnalyticsDataManager at start and writes each analytics event it
 * receives to the application log, one line an event.
 */
@Component
public class LoggingAnalyticsDataConsumer implements AnalyticsDataConsumer {
	private static Logger logger = LoggerFactory.getLogger(LoggingAnalyticsDataConsumer.class);

	@Autowired
	private AnalyticsDataManager analyticsDataManager;

	/**
	 * Runs once, after injection; calling registerConsumer any earlier would find
	 * analyticsDataManager still null.
	 */
	@PostConstruct
	public void register() {
		this.analyticsDataManager.registerConsumer(this);
	}

	@Override
	public void onAnalyticsData(final AnalyticsWrapper analyticsWrapper) {
		// The five placeholders take the getter values in the same order, and a field that was
		// never set is logged as null instead of failing.
		logger.info("Analytics event: applicationId={}, deviceId={}, platform={}, eventName={}, eventTime={}",
				analyticsWrapper.getApplicationId(), analyticsWrapper.getDeviceId(), analyticsWrapper.getPlatform(),
				analyticsWrapper.getEventName(), analyticsWrapper.getEventTime());
	}
}
