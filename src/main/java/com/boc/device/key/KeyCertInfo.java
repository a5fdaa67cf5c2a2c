/*
 * Holds a certificate's issuer, subject and validity dates as plain strings. Readers fill it
 * through the setters, and callers read it back unchecked.
 */
package com.boc.device.key;

/**
 * 证书信息：颁发者、持有者、起始与截止日期(yyyyMMdd)。
 */
public class KeyCertInfo {
	private String publisher;
	private String owner;
	/**
	 * Kept exactly as set. Nothing here parses or validates the date.
	 */
	private String startDate;
	private String expiredDate;

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}
}
