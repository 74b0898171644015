/*
 * Names the service entry points a request can target; getValue returns the name string of each.
 */
package com.jd.storage.constant;

public enum ServicePoint {

	MULTIBLOCKTRANSFER("multiBlockTransfer"),
	PLATFORM("platform"),
	SECRET("secretUrlServicePoint"),
	OUTLINKSERVICEPOINT("outLinkServicePoint");
	
	private String value;
	private ServicePoint(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
