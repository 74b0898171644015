/*
 * Describes one chat server by host and port, with success and failure counters. Equality and hash
 * use only host and port, so the counters can change without affecting lookups.
 */
package com.jd.im.seller.entity;

public class ServerEntity implements Comparable {

	public String host;

	public String address;

	public int port = 6180;

	public int success = 0;

	public int failure = 0;

	public String date;

	public ServerEntity() {
	}

	public ServerEntity(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns 1 when this server has fewer successes than target and -1 otherwise, so an ascending
	 * sort puts servers with more successes first; for example, success 3 against 5 gives 1. A
	 * null target gives -1.
	 */
	public int compareSuccess(ServerEntity target) {
		if (target != null) {
			if (success < target.success) {
				return 1;
			}
		}

		return -1;
	}

	@Override
	public int compareTo(Object other) {
		return compareSuccess((ServerEntity) other);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerEntity other = (ServerEntity) obj;
		if (host == null) {
			if (other.host != null)
				return false;
		} else if (!host.equals(other.host))
			return false;
		if (port != other.port)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + port;
		return result;
	}

	@Override
	public String toString() {
		return "ServerEntity [host=" + host + ", port=" + port + ", success="
				+ success + ", failure=" + failure + "]";
	}
}
