/*
 * Exposes two POST routes, open only to the ROLE_ANALYTICS role, that feed analytics events into
 * AnalyticsDataManager. The single-event route takes a wrapper from the request body. The bulk
 * route reads an uploaded multipart CSV file and builds one wrapper per row. Both routes answer
 * 200 with an empty body once the events have been handed on.
 */
package com.mitatix.apigateway.analytics;

import au.com.bytecode.opencsv.CSVReader;

import com.mitatix.apigateway.endpoint.BaseEndPoint;
import com.mitatix.apigateway.wrapper.AnalyticsWrapper;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataParam;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/service/analytics")
@Component
@Produces({"application/json", "application/xml", "text/html"})
@Consumes({"application/json", "application/xml", "application/x-www-form-urlencoded"})
public class MobGateAnalyticsEndpoint extends BaseEndPoint{

	// Injected by Spring as the shared analyticsDataManager bean, so events from both routes reach
	// the same registered consumers.
	@Autowired
	private AnalyticsDataManager analyticsDataManager;

	/**
	 * Route method for accepting data from the mobile clients.
   *
	 * @param analyticsWrapper
	 * @return
	 */
	@POST
	@RolesAllowed({"ROLE_ANALYTICS"})
	public Response trackEvent (AnalyticsWrapper analyticsWrapper) {
		this.analyticsDataManager.publishData(analyticsWrapper);
		// OK is returned whenever publishData returns without throwing, whatever the consumers go
		// on to do.
		return Response.status(Response.Status.OK).build();
	}

	/**
	 * Route api to execute bulk analytics events. Typicallly used for testing or data migration purposes.
	 * The analytis events should stored in a a CSV format. Note that the spring rest template and other clients
	 * just pass in the file object. This routine doesnt explicitly manage FormDataContentDisposition object supported
	 * by Jersey. Each row in the CSV is parsed and turned into an analytics wrapper and 
	 * delegated to the analytics data manager.
	 * 
	 * @param file
	 * @param fileName
   * @return
	 * @throws Exception
	 */
	@POST
	@Path("/bulk")
	@RolesAllowed({"ROLE_ANALYTICS"})
  @Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response executeBulkEvents(@FormDataParam("file") InputStream file, @FormDataParam("fileName") String fileName) throws Exception {
    
	  // Fields are split on commas and quoted with double quotes, and the bytes are decoded with
	  // the platform default charset. Try-with-resources closes the reader, and the uploaded
	  // stream with it, even if a row fails.
	  try (CSVReader reader = new CSVReader(new InputStreamReader(file), ',', '"')) {
			String[] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				// Only rows of exactly five fields become events; shorter or longer rows, blank
				// lines included, are skipped without any error.
				if (nextLine != null && nextLine.length == 5) {
					// The String[] constructor of AnalyticsWrapper decides how the five fields map
					// to its properties.
					analyticsDataManager.publishData(new AnalyticsWrapper(nextLine));
				}
			}
		}

		// Reached only after the whole file has been read; a parse or publish failure propagates
		// as an exception instead.
		return Response.status(Response.Status.OK).build();
	}
  

}
