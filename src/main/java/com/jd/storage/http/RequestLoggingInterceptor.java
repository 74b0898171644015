/*
 * One object acts as both request and response interceptor. When debug logging is on, each request
 * gets a number from a shared counter, stored in the HttpContext under contextKey, and is logged
 * as "n > ..." lines. The response interceptor reads that number back and logs the status and
 * headers as "n < ...", so a request and its response share a number. Responses whose request got
 * no number are not logged.
 */
package com.jd.storage.http;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.Header;
import org.apache.http.protocol.HttpContext;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>实现请求和响应拦截器，主要打印请求和响应header到log中<br>
 * 
 *
 */
public class RequestLoggingInterceptor implements HttpRequestInterceptor, HttpResponseInterceptor {

	/**
	 * Static, so numbers are distinct across all instances and threads. The first request is
	 * numbered 1.
	 */
	private static final AtomicLong requestCounter = new AtomicLong(1);
	/**
	 * The key includes the class name so it does not clash with other attributes in the same
	 * context.
	 */
	private String contextKey = RequestLoggingInterceptor.class.getName() + ".RequestRequence";
	private final Log logger = LogFactory.getLog(RequestLoggingInterceptor.class);
	
	private void logRequest(long requestId, HttpUriRequest request, HttpContext context){
		
		StringBuilder builderRequest = new StringBuilder();
		
		builderRequest.append("Request").append("\n");
		
		builderRequest.append(requestId).append(" > ").append(request.getMethod()).append(" ").append(request.getURI()).append("\n");
		for (Header h: request.getAllHeaders()){
			builderRequest.append(requestId).append(" > ").append(h.getName()).append(": ").append(h.getValue()).append("\n");
		}
		
		logger.debug(builderRequest.toString());
		
	}
	
	private void logResponse(long requestId, HttpResponse response, HttpContext context){
		
		
		// Debug is checked again here. If it was turned off after the request was numbered, the
		// response is not logged.
		if(logger.isDebugEnabled()){
			
			StringBuilder builderResponse = new StringBuilder();
			
			builderResponse.append("Response").append("\n");
			builderResponse.append(requestId).append(" < ").append(response.getStatusLine().getStatusCode()).append("\n");
			
			for(Header h : response.getAllHeaders()){
				builderResponse.append(requestId).append(" < ").append(h.getName()).append(": ").append(h.getValue()).append("\n");
			}
			
			logger.debug(builderResponse.toString());
		}
	}
	
	/**
	 * <p>请求拦截器
	 */
	@Override
	public void process(HttpRequest request, HttpContext context) {
		if(logger.isDebugEnabled()){
			// The counter only advances while debug is on.
			long number = requestCounter.getAndIncrement();
			context.setAttribute(contextKey, Long.valueOf(number));
			
			// Assumes every request is of type HttpUriRequest; any other type throws ClassCastException.
			logRequest(number,(HttpUriRequest)request,context);
		}
	}

	/**
	 * <p>响应拦截器
	 */
	@Override
	public void process(HttpResponse response, HttpContext context) {
		// This is null when debug was off as the request was sent, so that response is skipped.
		Long number = (Long)context.getAttribute(contextKey);
		if(number != null){
			logResponse(number,response,context);
		}
	}
	

}
