package com.boc.device.key;

/**
 * 签名算法标识：非对称算法 RSA、SM2，杂凑算法 SHA1、SHA256、SM3。
 */
public enum BockeyAlgorithm {
	BOCRSA, BOCSM2, BOCSHAH1, BOCSHA256, BOCSM3
}
