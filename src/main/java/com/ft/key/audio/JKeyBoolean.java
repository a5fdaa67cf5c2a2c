/*
 * Mutable boolean holder that native calls write results back into.
 */
package com.ft.key.audio;

/**
 * 传递boolean参数
 *
 */
public class JKeyBoolean {
	public boolean isNeed;

	public JKeyBoolean() {
		isNeed = true;
	}
	
	/**
	 * Unboxing a null Boolean here throws NullPointerException.
	 */
	public JKeyBoolean(Boolean b) {
		isNeed = b;
	}
}
