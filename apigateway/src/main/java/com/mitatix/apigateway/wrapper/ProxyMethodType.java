/*
 * Lists the HTTP methods GET, POST and PUT; no other method has a constant.
 */
package com.mitatix.apigateway.wrapper;

public enum ProxyMethodType {
	GET, POST, PUT
}
