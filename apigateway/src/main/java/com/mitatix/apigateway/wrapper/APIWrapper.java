package com.mitatix.apigateway.wrapper;

import javax.servlet.http.HttpServletRequest;

/**
 * Common class for handling wrapping of returned DTO's.
 *
 */
public interface APIWrapper<T> {

	/**
	 * Summary and details are two separately implemented views of the same model.
	 */
	public void wrapSummary(final T model, final HttpServletRequest request);

	public void wrapDetails(final T model, final HttpServletRequest request);

}
