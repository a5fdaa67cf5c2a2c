/*
 * Reports the result of a sign or PIN-change request: the sign methods carry the caller's alias,
 * and the PIN methods carry the cpin value passed in.
 */
package com.boc.device.key;

/**
 * 签名与修改PIN码的结果回调，由调用程序实现。
 */
public interface BOCCallback {
	public abstract void keyDidSignSuccess(String signedData, String alias);
	public abstract void keySignDidCancel(String alias);
	public abstract void keyDidSignFailWithError(int errorCode, String alias);
	public abstract void keyModifyPinDidCancel(String cpin);
	public abstract void keyDidModifyPINFailWithError(int errorCode, String cpin);
	public abstract void keyDidModifyPINSuccess(String cpin);
}
