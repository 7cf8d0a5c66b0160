/*
 * Pairs a parameter name with its value in two public fields.
 */
package com.star.fortune;

public class HttpParams {
	public String name;
	public String value;
	
	public HttpParams(String paramName, String paramValue) {
		this.name = paramName;
		this.value = paramValue;
	}
}
