/*
 * Mutable int holder used for in/out lengths and counts in native calls.
 */
package com.ft.key.audio;

/** 
 * 传递int参数
 */
public class JKeyInt {
	public int value;
	
	public JKeyInt() {
		value = 0;
	}
	
	public JKeyInt(int v) {
		value = v;
	}
}
