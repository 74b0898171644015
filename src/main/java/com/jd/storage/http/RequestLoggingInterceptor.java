package com.jd.storage.http;

import com.jd.a.a.b.a.h;
import com.jd.a.a.e_2;
import com.jd.a.a.l.e;
import com.jd.a.a.q;
import com.jd.a.a.r;
import com.jd.a.a.s;
import com.jd.a.a.u;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>实现请求和响应拦截器，主要打印请求和响应header到log中<br>
 * 
 *
 */
public class RequestLoggingInterceptor implements r, u {

	/**
	 * Static, so numbering is shared by every interceptor in the JVM and starts at 1.
	 * getAndIncrement keeps numbers unique across threads.
	 */
	private static final AtomicLong requestCounter = new AtomicLong(1);
	/**
	 * Key for the request number stored in the HTTP context so the response can be paired with its
	 * request.
	 */
	private String contextKey = RequestLoggingInterceptor.class.getName() + ".RequestRequence";
	private final Log logger = LogFactory.getLog(RequestLoggingInterceptor.class);
	
	/**
	 * No level check here; it is only called from inside the isDebugEnabled branch.
	 */
	private void logRequest(long requestId, h sout, e context){
		
		StringBuilder builderRequest = new StringBuilder();
		
		builderRequest.append("Request").append("\n");
		
		builderRequest.append(requestId).append(" > ").append(sout.a_()).append(" ").append(sout.h()).append("\n");
		for (e_2 h: sout.d()){
			builderRequest.append(requestId).append(" > ").append(h.c()).append(": ").append(h.d()).append("\n");
		}
		
		logger.debug(builderRequest.toString());
		
	}
	
	private void logResponse(long requestId, s res, e context){
		
		
		if(logger.isDebugEnabled()){
			
			StringBuilder builderResponse = new StringBuilder();
			
			builderResponse.append("Response").append("\n");
			builderResponse.append(requestId).append(" < ").append(res.a().b()).append("\n");
			
			for(e_2 h : res.d()){
				builderResponse.append(requestId).append(" < ").append(h.c()).append(": ").append(h.d()).append("\n");
			}
			
			logger.debug(builderResponse.toString());
		}
	}
	
	/**
	 * <p>请求拦截器
	 */
	@Override
	public void a(q r, e context) {
		// The number is taken and stored only when debug is on. Otherwise nothing is stored and
		// the response side logs nothing.
		if(logger.isDebugEnabled()){
			long number = requestCounter.getAndIncrement();
			context.a(contextKey, Long.valueOf(number));
			
			// Assumes every request is of type h; any other type throws ClassCastException.
			logRequest(number,(h)r,context);
		}
	}

	/**
	 * <p>响应拦截器
	 */
	@Override
	public void a(s response, e context) {
		// Null when request logging was skipped, including when debug was switched on between
		// request and response.
		Long number = (Long)context.a(contextKey);
		if(number != null){
			logResponse(number,response,context);
		}
	}
	

}
