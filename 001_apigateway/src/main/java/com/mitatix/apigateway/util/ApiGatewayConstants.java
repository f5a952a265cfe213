package com.mitatix.apigateway.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public interface ApiGatewayConstants {

	/**
	 * Interface fields are implicitly public static final, so one formatter instance is shared by
	 * all users.
	 */
	DateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy");

	DateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm");

}
