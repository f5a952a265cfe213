package com.mitatix.apigateway.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public interface ApiGatewayConstants {

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own formatter: call get().
	 */
	ThreadLocal<DateFormat> DATE_FORMATTER = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd-MM-yyyy"));

	ThreadLocal<DateFormat> DATE_TIME_FORMATTER = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd-MM-yyyy HH:mm"));

}
