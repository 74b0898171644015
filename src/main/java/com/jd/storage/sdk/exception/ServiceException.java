/*
 * An unchecked exception describing a failed storage request. It holds an error code, a server
 * message and a request id taken from its constructor arguments. Request and response details are
 * added afterwards through the setters. Of these, only the code, the server message and the
 * request id are read back.
 */
package com.jd.storage.sdk.exception;

import com.jd.storage.constant.ErrorCode;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 存储服务异常. The second String of the (message, codeOrBody) constructor is either an error code
 * of ErrorCode ("118", "object116"…) or the body of the server's error reply, a JSON object
 * {"code":"106","message":"…","requestId":"…"} from which code, message and request id are taken.
 */
public class ServiceException extends RuntimeException {

	private String errorCode;
	private String errorMessage;
	private String requestId;
	private String requestHost;
	private String requestPath;
	private String requestVerb;
	private String responseDate;
	private String responseStatus;
	private Header[] responseHeaders;
	/**
	 * -1 until setResponseCode is called, marking that no HTTP status was recorded.
	 */
	private int responseCode = -1;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(String message, String errorCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ServiceException(String message, String codeOrBody) {
		super(message);
		// A null or blank argument leaves the code, server message and request id all null.
		if (codeOrBody == null || codeOrBody.trim().length() == 0) {
			return;
		}
		// Leading blanks do not stop the JSON test, and a key the body lacks stays null rather
		// than becoming an empty string: {"code":"106"} sets the code and leaves message and
		// request id null.
		if (codeOrBody.trim().startsWith("{")) {
			try {
				JSONObject body = new JSONObject(codeOrBody);
				errorCode = body.optString("code", null);
				errorMessage = body.optString("message", null);
				requestId = body.optString("requestId", null);
			} catch (JSONException e) {
				// Text that starts like JSON but fails to parse is kept whole as the server
				// message, with no code.
				errorMessage = codeOrBody;
			}
		} else {
			errorCode = codeOrBody;
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * The text ErrorCode gives for the code, else the server's message, else this exception's
	 * message.
	 */
	public String getErrorMessage() {
		// A code with an ErrorCode entry wins over the server's message; an unknown code, or none,
		// falls through to the server text and then to getMessage().
		String text = errorCode != null ? (String) ErrorCode.codeMessages.get(errorCode) : null;
		if (text == null) {
			text = errorMessage;
		}
		return text != null ? text : getMessage();
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestHost(String requestHost) {
		this.requestHost = requestHost;
	}

	public void setRequestPath(String requestPath) {
		this.requestPath = requestPath;
	}

	public void setRequestVerb(String requestVerb) {
		this.requestVerb = requestVerb;
	}

	public void setResponseDate(String responseDate) {
		this.responseDate = responseDate;
	}

	public void setResponseHeaders(Header[] responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}
}
