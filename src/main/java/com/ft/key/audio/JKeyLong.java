/*
 * Mutable long holder for a value that a native call can overwrite.
 */
package com.ft.key.audio;

/** 
 * 传递long参数
 */
public class JKeyLong {
	public long value;
	
	public JKeyLong() {
		value = 0;
	}
	
	public JKeyLong(long v) {
		value = v;
	}
}
