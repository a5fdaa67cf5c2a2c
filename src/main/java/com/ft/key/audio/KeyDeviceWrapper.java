/*
 * Declares the Java entry points into the audiopass_api native library and loads that library when
 * the class is first initialised. init(Context) opens an audio session on every call, but runs the
 * native init only once until release runs the native cleanup; isInit tracks which of the two ran
 * last. Integer results are status codes, and AudioKeyManager treats 0 as success. JKeyInt and
 * JKeyBoolean arguments are holders that the native side fills in.
 */
package com.ft.key.audio;

import android.content.Context;

/**
 * audiopass_api.so the Wrapper of native fuction.
 * @see AudioKeyManager 
 *
 */
public final class KeyDeviceWrapper {

	static {
		// A load failure is only printed; the class still initialises, and each native method then
		// throws UnsatisfiedLinkError when it is called.
		try {
			System.loadLibrary("audiopass_api");
		}
		catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isInit = false;
	public static AudioDevice token = null;
	
	public static void init(Context context) {
		// Each call creates a new AudioDevice, which also replaces the static
		// AudioDevice.mContext, and starts the device again even when native init has already run.
		token = new AudioDevice(context);
		token.openSession();
		
		if (!isInit) {
			// This calls the native init(Object) overload with the AudioDevice, not this method
			// recursively.
			init(token);
			isInit = true;
		}
	}
	
	public static void release() {
		if (isInit) {
			// cleanup runs only after a matching init, and resetting isInit lets a later init run
			// the native init again.
			cleanup();
			isInit = false;
		}
	}
	
	public static native void init(Object device);
	private static native void cleanup();
	
	public static native int TransmitApdu(byte[] command, int commandLen, byte[] response, JKeyInt responseLen, int readTime);
	public static native int setFirstTransmit();
	public static native int native_Reset();
	
	public static native int SetLanguage(int language); 
	
	public static native String getMobileId(String ChallengeStr);
	
	public static native int handshake();
	public static native String	getKey();
	
	public static native int SetKeyScreenState( int isEnable ); 
	public static native int native_KeyInfo( JKeyInt keyPinStatus, JKeyInt batteryStatus, JKeyBoolean isUsrPinCanModify, byte[] DeviceSerialNumber, int length );
	public static native int native_ReverseKeyScreen();
	
	public static native int native_OnAudioKeyDisconnect();
	public static native void native_ModuelStart();
	public static native void native_ModuelFinish();
	
	public static native int native_InComing_InterruptSign();
	public static native int native_UP_InterruptSign();
	
	public static native int native_GetPINCanRetries( JKeyInt leftRetries, JKeyInt maxRetries );
	
	public static native int native_VerifyPIN( byte[] UserPIN, int length, JKeyInt leftRetries );
	public static native int native_Sign( byte[] PlainText, int length, int keyType, int hashAlg, byte[] Signature, JKeyInt SignatureLength, String certPath );
	
	
	public static native void initGloableErrorCode();
	public static native void setGloableErrorCode(int errorCode);
	public static native int getGloableErrorCode();
	
	public static native String safeEncrypt(String src, String mKey);
	public static native String safeDecrypt(String token, String mKey, int length);
	
	public static native void setKeyState(boolean enable);
	
	public static native boolean isNewCOS();
	
	public static native int native_GetDeviceSerialNum(byte[] pbDeviceSerialNum, int usLen, JKeyInt usWritenLen, JKeyInt status);
	public static native boolean CompletedSetScreenState();
	public static native int getRetryPinTime();
	
	public static native int native_ChangePIN(byte[] UserOldPIN, int oldlength, byte[] UserNewPIN, int newlength, JKeyInt leftRetries);
	
	public static native int native_GetCert( byte[] pbCert_Data, JKeyInt usCertDataLen, String CertificateFilePath, byte[] pbCertificate_Raw_Data, int usCertificate_Raw_Data_Len, byte[] certType, int usCertTypeLen, boolean needGetFromBase64,
										byte[] pbPublisher, JKeyInt usPublisherLen,
										byte[] uOwner, JKeyInt usOwnerLen,
										byte[] uValidityStartTime, JKeyInt usValidityStartTimeLen,
										byte[] uValidityEndingTime, JKeyInt usValidityEndingTimeLen
										);
}
