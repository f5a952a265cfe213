/*
 * Fans analytics events out to a list of consumers held by a single Spring service bean. Consumers
 * are added with registerConsumer, and each wrapper passed to publishData is handed to every
 * registered consumer in the order they were registered.
 */
package com.mitatix.apigateway.analytics;

import com.mitatix.apigateway.wrapper.AnalyticsWrapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service(value="analyticsDataManager")
public class AnalyticsDataManager {
	
	/**
	 * Filled only through registerConsumer and never emptied, so a consumer stays registered for
	 * the life of the bean.
	 */
	private List<AnalyticsDataConsumer> consumers = new ArrayList<AnalyticsDataConsumer>();
	
	/**
	 * Register a new consumer of analytics data.
	 * 
	 * @param analyticsDataConsumer
	 */
	public void registerConsumer(AnalyticsDataConsumer analyticsDataConsumer) {
		consumers.add(analyticsDataConsumer);
	}
	
	/**
	 * Distribute the analytics wrapper data to all consumers. Also manages multi threaded async operation.
	 * 
	 * @param analyticsWrapper
	 */
	@Async
	protected void publishData(AnalyticsWrapper analyticsWrapper) {
		// Consumers are called one after another on the same thread, so an exception from one
		// stops delivery to every consumer after it.
		for (AnalyticsDataConsumer consumer : consumers) {
			consumer.onAnalyticsData(analyticsWrapper);
		}
	}
}
