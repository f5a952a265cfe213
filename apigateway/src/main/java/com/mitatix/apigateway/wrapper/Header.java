/*
 * A plain name and value pair, bound from one entry of a proxy request's requestHeaders array,
 * such as {"name":"X-Test","value":"v1"}.
 */
package com.mitatix.apigateway.wrapper;

/**
 * One HTTP header that the proxy sets on the forwarded request.
 */
public class Header {

	private String name;

	private String value;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
