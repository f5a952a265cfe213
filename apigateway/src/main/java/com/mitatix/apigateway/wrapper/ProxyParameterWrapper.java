/*
 * Binds the JSON body of a proxy call. It holds url, methodType, requestHeaders as a list of
 * Header objects and requestBody as a plain string, which are the four keys the proxy test posts.
 */
package com.mitatix.apigateway.wrapper;

import java.util.List;

/**
 * The request that the proxy forwards: where to, with which method, headers and body.
 */
public class ProxyParameterWrapper {

	private String url;

	/**
	 * Plain text such as POST or GET; nothing here restricts it, and null binds as well.
	 */
	private String methodType;

	private List<Header> requestHeaders;

	private String requestBody;

	public String getUrl() {
		return this.url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public String getMethodType() {
		return this.methodType;
	}

	public void setMethodType(final String methodType) {
		this.methodType = methodType;
	}

	public List<Header> getRequestHeaders() {
		return this.requestHeaders;
	}

	public void setRequestHeaders(final List<Header> requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	public String getRequestBody() {
		return this.requestBody;
	}

	public void setRequestBody(final String requestBody) {
		this.requestBody = requestBody;
	}
}
