/*
 * Implements an Apache HttpCore request handler whose handle method does nothing, so any request
 * routed here leaves the response object exactly as it was passed in.
 */
package com.dralenia.tvclient.apks;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class DealRequest implements HttpRequestHandler
{
	@Override
	public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
			throws HttpException, IOException {}
}
