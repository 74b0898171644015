/*
 * Holds a volatile cancel flag for one HttpRequestTask; its workers call throwIfCancelled between
 * blocking steps to stop with InterruptedException.
 */
package com.jd.im.seller.http;

public class CancelToken {
	final HttpRequestTask owner;
	public volatile boolean cancelled;

	public CancelToken(HttpRequestTask owner) {
		this.owner = owner;
		this.cancelled = false;
	}

	private boolean isCancelledOrInterrupted() {
		// Thread.interrupted() also clears the thread's interrupt flag.
		return this.cancelled || Thread.interrupted();
	}

	public void throwIfCancelled() throws InterruptedException {
		if (isCancelledOrInterrupted()) {
			throw new InterruptedException(
					"User was cancelled the thread");
		}
	}

	public void cancel() {
		this.cancelled = true;
	}

	public void resetCancel() {
		this.cancelled = false;
	}
}
