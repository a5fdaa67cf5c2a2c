/*
 * Mutable String holder, which starts as an empty string by default.
 */
package com.ft.key.audio;

/** 
 * 传递String参数
 */
public class JKeyString {
	public String str;
	
	public JKeyString() {
		str = new String("");
	}
	
	public JKeyString(String v) {
		str = v;
	}
}
