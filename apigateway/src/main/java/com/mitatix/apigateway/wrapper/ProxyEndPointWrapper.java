/*
 * Response envelope with a numeric status, a text message and an extended result. Jackson maps
 * these under the capitalized JSON names Status, Text and ExtendedResult, so clients must send and
 * expect those exact keys. It inherits the Spring context from BaseWrapper and implements both the
 * wrapper and unwrapper contracts for its own type. Values are held only in the three fields and
 * their setters.
 */
package com.mitatix.apigateway.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;

public class ProxyEndPointWrapper extends BaseWrapper
		implements APIWrapper<ProxyEndPointWrapper>, APIUnwrapper<ProxyEndPointWrapper> {

	/**
	 * Without this name, Jackson would use the lowercase field name.
	 */
	@JsonProperty("Status")
	private Integer status;

	@JsonProperty("Text")
	private String text;

	/**
	 * A plain string, so any structured detail must be serialized by the caller first.
	 */
	@JsonProperty("ExtendedResult")
	private String extendedResult;

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return this.status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(final Integer status) {
		this.status = status;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(final String text) {
		this.text = text;
	}

	/**
	 * @return the extendedResult
	 */
	public String getExtendedResult() {
		return this.extendedResult;
	}

	/**
	 * @param extendedResult the extendedResult to set
	 */
	public void setExtendedResult(final String extendedResult) {
		this.extendedResult = extendedResult;
	}

	@Override
	public void wrapSummary(final ProxyEndPointWrapper model, final HttpServletRequest request) {

	}

	@Override
	public void wrapDetails(final ProxyEndPointWrapper model, final HttpServletRequest request) {

	}

	@Override
	public ProxyEndPointWrapper unwrap(final HttpServletRequest request, final ApplicationContext context) {
		return null;
	}

}
