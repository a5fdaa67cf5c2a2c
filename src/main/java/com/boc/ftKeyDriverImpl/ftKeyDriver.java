/*
 * Shares one certificate path and one certificate record process-wide through mutable statics.
 */
package com.boc.ftKeyDriverImpl;

import com.boc.device.key.KeyCertInfo;

/**
 * 读取证书与签名共用的证书路径与证书信息。
 */
public class ftKeyDriver {
	public static String certPath;
	public static KeyCertInfo certInfo = new KeyCertInfo();
}
