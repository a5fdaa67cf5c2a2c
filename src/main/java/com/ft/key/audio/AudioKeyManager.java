/*
 * Drives an audio-jack key through KeyDeviceWrapper's native calls. One shared instance loads the
 * native library and registers headset and phone-state receivers on the application context. Each
 * lock-taking method calls tryLock and then openDevice, makes its native calls, and in a finally
 * block calls disconnectKey and unlocks. Results pass through the errorCode field: failures are
 * raised as FtAudioKeyException and caught to set that code, which then decides the return value
 * or a final rethrow. Headset and call events reach the static stop and interrupt methods through
 * the listener objects each instance creates.
 */
package com.ft.key.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.boc.device.key.BOCCallback;
import com.boc.device.key.BockeyAlgorithm;
import com.boc.device.key.KeyCertInfo;
import com.boc.device.key.KeyInfo;
import com.boc.ftKeyDriverImpl.ftKeyDriver;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.FtAudioKeyException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import proguard.ftsafe.log.Logger;
import proguard.ftsafe.util.HexUtils;

/**
 * <p>类名: AudioKeyManager</p>
 * <p>功能: Android音频Key接口</p>
 * <p>声明: AudioKeyManager使用单例模式获取实例对象，使用前必须获取实例。</p>
 */
public final class AudioKeyManager {
	/**
	 * Used by openDevice to start the device and by the constructor for the library directory;
	 * appContext below is the one the receivers are registered on.
	 */
	private Context context;
	private String serialNumber;
	/**
	 * Result code of the latest operation, where 0 means success; each locked method overwrites it
	 * step by step and returns or throws from its final value.
	 */
	private int errorCode;
	/**
	 * Created lazily by getInstance2; stays null if construction threw, so the next call tries
	 * again.
	 */
	private static AudioKeyManager instance;
	private Context appContext;
	private boolean initialized;
	
	/**
	 * Both listeners are created with the instance and handed to the receivers in the constructor;
	 * they forward events to the static methods below.
	 */
	private HeadsetPlugListener headsetListener = new ManagerHeadsetListener(this);
	private PhoneStateListener phoneStateListener = new ManagerPhoneStateListener(this);
	private HeadsetBroadcastRecv headsetReceiver;	
	private PhoneStateBroadcastRecv phoneStateReceiver;
	/**
	 * Serialises device sessions; the methods use tryLock, so a second concurrent caller does not
	 * wait but gets the lock-failure result at once.
	 */
	private ReentrantLock lock;

	///是否使用lib库自己的路径加载库
	private static boolean useLibraryPath = false;
	/**
	 * Static, so only the first construction in a process, or one after a failed load, tries to
	 * load the library.
	 */
	public static boolean libLoaded = false;
	/**
	 * 
	 * @param context 调用程序上下文
	 * @return AudioKeyManager实例
	 */
	public synchronized static AudioKeyManager getInstance2(Context context) {
		Logger.debug("AudioKeyApi", "getInstance() " + context + "," + instance);
 
		// The context from the first successful call is kept; contexts passed on later calls are
		// only logged.
		if (instance == null) {
			try{
				instance = new AudioKeyManager(context);
			}catch(Exception e){
				// A constructor failure is only printed, so the caller receives null.
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	/**
	 * 私有构造函数。注册耳机插入广播接收器。
	 * @param context 调用程序上下文
	 */
	private AudioKeyManager(Context context) {
		initialized = false;
		
		this.context = context;
		this.appContext = context.getApplicationContext();
		lock = new ReentrantLock();
		
		if(!libLoaded)
		{
			String libPath;
			// getDir creates the private ftlib directory if absent; the path is used only when
			// useLibraryPath is true.
			libPath = this.context.getDir ("ftlib", Context.MODE_PRIVATE).getAbsolutePath();
			try {
				if(!useLibraryPath){
					System.loadLibrary ("audiopass_api");
				}else{
					System.load (libPath+File.separator+"audiopass_api.so");
				}
				libLoaded = true;
			} catch (Exception | UnsatisfiedLinkError e) {
				libLoaded = false;
				e.printStackTrace();
				System.out.println("libraries file could not found!");
			}
		}
		if (headsetReceiver == null) {
			Logger.debug("AudioKeyApi", "init() -- registerReceiver");
			headsetReceiver = new HeadsetBroadcastRecv();
			headsetReceiver.addHeadsetPlugListener(headsetListener);
			IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
			// Registered on the application context rather than the caller's context, so the
			// receiver is bound to the application.
			appContext.registerReceiver(headsetReceiver, filter);
		}
		
		if (phoneStateReceiver == null) {
			phoneStateReceiver = new PhoneStateBroadcastRecv();
			phoneStateReceiver.addPhoneStateListener(phoneStateListener);
			IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
			appContext.registerReceiver(phoneStateReceiver, filter);
		}
		
		initialized = true;
	}
		
	/**
	 * Set to true by ManagerPhoneStateListener when a call starts ringing, and cleared by signData
	 * before and after native_Sign.
	 */
	static boolean signInterrupted = false;

	/**
	 * 停止音频Key设备
	 */
	public static void stopDevice() {
		AudioKeyDevice.stop();
	}
	
	/**
	 * 音频拔出事件接口实现，调用native_OnAudioKeyDisconnect
	 */
	public static void onHeadsetUnplugged() {	
		KeyDeviceWrapper.native_OnAudioKeyDisconnect();
	}
	
	/**
	 * 来电事件接口实现，调用native_InComing_InterruptSign
	 */
	public static void onIncomingCall() {
		KeyDeviceWrapper.native_InComing_InterruptSign();
	}
	
	
	/**
	 * 挂机事件接口实现，调用native_UP_InterruptSign
	 */
	public static void onCallEnded() {
		KeyDeviceWrapper.native_UP_InterruptSign();
	}
	
	/**
	 * 启动音频Key设备并调用native_ModuelStart。
	 * <br/>如果过程中出现异常，throw 错误码 3
	 */
	public final void openDevice() throws FtAudioKeyException {
		// AudioDevice.mContext is static, so this replaces whatever context another AudioDevice
		// set. Only Exception is caught and mapped to code 3; an Error such as
		// UnsatisfiedLinkError from native_ModuelStart passes through unchanged.
		try {
			AudioDevice.mContext = this.context;
			AudioKeyDevice.start(this.context);
			KeyDeviceWrapper.native_ModuelStart();
		}  catch (Exception e) {
			throw new FtAudioKeyException(3, "音频初始化失败");
        }
	}

	/**
	 * 停止音频设备，在需要时断开Key。
	 */
	public static void disconnectKey() {
	  // The audio device is stopped first. The native disconnect then runs if the device still
	  // reports ready; otherwise it runs only for a fixed list of six manufacturer and model
	  // pairs, each matched exactly and case-sensitively against the Build values.
	  AudioKeyDevice.stop();
	  if(AudioKeyDevice.isDeviceReady())
	  {
		  KeyDeviceWrapper.native_OnAudioKeyDisconnect();		  
	  }
	  else
	  {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  
		  boolean isNeedActiveDisconnectKey = false;
		  if( "HUAWEI".equals(manufacturer) && "HUAWEI G7-TL00".equals(model)){ isNeedActiveDisconnectKey = true;}
		  else if( "HUAWEI".equals(manufacturer) && "G621-TL00".equals(model)){ isNeedActiveDisconnectKey = true;}
		  else if( "HUAWEI".equals(manufacturer) && "Che1-CL20".equals(model)){ isNeedActiveDisconnectKey = true;}
		  else if( "HUAWEI".equals(manufacturer) && "HUAWEI MT7-UL00".equals(model)){ isNeedActiveDisconnectKey = true;}
		  else if( "HUAWEI".equals(manufacturer) && "HUAWEI MT2-C00".equals(model)){ isNeedActiveDisconnectKey = true;}
		  //酷派（YuLong）的 Coolpad 8297-T01
		  else if( "YuLong".equals(manufacturer) && "Coolpad 8297-T01".equals(model)){ isNeedActiveDisconnectKey = true;}
			  
		  if(isNeedActiveDisconnectKey)
		  {
			  KeyDeviceWrapper.native_OnAudioKeyDisconnect(); 
		  }
	  }
	}
	
	/**
	 * 检查设备SN号，在SN不一致时返回错误码 15
	 * <br/>打开设备失败时返回错误码 2
	 * <br/>存在多线程操作未获取到锁，返回 0
	 * @param deviceSN 设备SN号
	 */
	public final int checkSerialNumber(String deviceSN) {
		// On lock failure this returns 0 without touching the device, the same value a matching
		// serial number gives.
		if (lock.tryLock()) {
			try {
				openDevice();
				if (initialized) {
					byte[] serialNo = new byte[17];
					JKeyInt writtenLen = new JKeyInt(0);
					JKeyInt status = new JKeyInt(0);
					this.errorCode = KeyDeviceWrapper.native_GetDeviceSerialNum(serialNo, serialNo.length, writtenLen, status);
					if (this.errorCode == 0) {
						// Only the first 16 bytes of the 17-byte buffer become the serial number,
						// decoded with the platform default charset.
						serialNumber = new String(serialNo, 0, 16);
						// A null or empty deviceSN leaves the code at 0 even when the device
						// reports a different serial; any other non-equal value gives 15.
						if (deviceSN != null && !serialNumber.equals(deviceSN)) {
							if(deviceSN.length() != 0)
							{
								this.errorCode = 15;
							}
						}
					}
				} else {
					// This RuntimeException is not caught here; the finally block still
					// disconnects and unlocks before it propagates.
					throw new RuntimeException("Api is not initialized.");
				}
			} catch (FtAudioKeyException e) {
				// Only openDevice raises FtAudioKeyException in this block, always with code 3,
				// and here it is reported as 2.
				this.errorCode = 2;
			} finally {
				disconnectKey();
				lock.unlock();
			}
		} else {
			this.errorCode = 0;
		}
		return this.errorCode;
	}
	
	private static String  formatDate( String date )
	{
		// Returned as is when parsing fails, for example for an empty or non-numeric string.
		String sReturn = "19000101";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
	    Date dReturn;
	    
		try 
		{
			// parse reads only the leading yyyyMMdd part and is lenient. For example,
			// "20240115000000Z" gives "20240115", and "20241301" rolls over to "20250101".
			dReturn = sdf.parse(date);
			sReturn = sdf.format(dReturn);  
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return sReturn;
	}
	
	/**
	 * 从音频key设备中获取证书，证书保存在ftKeyDriver.certInfo，通过读取此属性值获取证书信息。
	 * <br/>读取证书过程中存在多线程操作未获取到锁，throw 错误码 0
	 * <br/>读取证书过程中出现错误，throw错误码 errorCode
	 */
	public final KeyCertInfo readCertificate(String certType) {
		try {
			this.errorCode = 0;
			if (lock.tryLock()) {
				try {
					openDevice();
					byte[] certTypeBytes = null;
					boolean need = false;
					// A non-empty certType is sent with need set to true; otherwise the fixed
					// bytes of "123" are sent with need set to false.
					if (certType != null && certType.length() != 0) {
						certTypeBytes = certType.getBytes();
						need = true;
					} else {
						certTypeBytes = "123".getBytes();
					}

					byte[] certRawData = "123".getBytes();
					byte[] cert = new byte[4096];
					// Each length holder starts at its buffer's capacity; after the native call
					// the code reads it as the number of bytes filled.
					JKeyInt len = new JKeyInt(cert.length);
					
					byte[] pbPublisher = new byte[256];
					JKeyInt usPublisherLen = new JKeyInt(pbPublisher.length);
					byte[] uOwner = new byte[256];
					JKeyInt usOwnerLen = new JKeyInt(uOwner.length);
					byte[] uValidityStartTime = new byte[20];
					JKeyInt usValidityStartTimeLen = new JKeyInt(uValidityStartTime.length);
					byte[] uValidityEndingTime = new byte[20];
					JKeyInt usValidityEndingTimeLen = new JKeyInt(uValidityEndingTime.length);
					
					errorCode = KeyDeviceWrapper.native_GetCert(cert, len,ftKeyDriver.certPath, certTypeBytes, certTypeBytes.length, certRawData, certRawData.length, need, 
							pbPublisher,usPublisherLen,
							uOwner,usOwnerLen,
							uValidityStartTime,usValidityStartTimeLen,
							uValidityEndingTime,usValidityEndingTimeLen );
					
					if (errorCode != 0) {
						throw new FtAudioKeyException(errorCode, "读取证书失败");
					}
					else
					{
						// The fields are decoded from the reported byte counts through a hex round
						// trip and written into ftKeyDriver.certInfo, which is also the object
						// this method returns.
						ftKeyDriver.certInfo.setPublisher(HexUtils.hexToString(HexUtils.bytesToHex(pbPublisher, usPublisherLen.value)));
						ftKeyDriver.certInfo.setOwner(HexUtils.hexToString(HexUtils.bytesToHex(uOwner, usOwnerLen.value)));
						ftKeyDriver.certInfo.setStartDate(  formatDate(HexUtils.hexToString(HexUtils.bytesToHex(uValidityStartTime, usValidityStartTimeLen.value))) );
						ftKeyDriver.certInfo.setExpiredDate( formatDate(HexUtils.hexToString(HexUtils.bytesToHex(uValidityEndingTime, usValidityEndingTimeLen.value))) );
					}
				}
				catch (FtAudioKeyException e) {
					// Codes are caught so the finally block disconnects and unlocks before the
					// code is raised again with the message from HexUtils.errorMessage.
					errorCode = e.errorCode;
				}
				finally {
					disconnectKey();
					lock.unlock();
				}
				
				if (errorCode != 0) {
					throw new FtAudioKeyException(errorCode, HexUtils.errorMessage(errorCode));
				}
			}
			else {
				// A lock failure is raised as code 0 but carries the message for code 3.
				throw new FtAudioKeyException(0, HexUtils.errorMessage(3));
			}
		} catch (Throwable t) {
			// rethrow lets the checked FtAudioKeyException leave this method even though it
			// declares no throws clause.
			throw rethrow(t);
		}
		return ftKeyDriver.certInfo;
	}
	
	/**
	 * 获取pin码剩余次数。
	 * <br/>获取剩余次数过程中出现错误，throw 错误码 errCode
	 * @return pin码剩余次数
	 * @exception FtAudioKeyException 
	 */
	public final int getPinRetryCount() throws FtAudioKeyException {
		int retryCount = 0;
		this.errorCode = 0;
		if (lock.tryLock()) {
			try {
				openDevice();
				JKeyInt left = new JKeyInt(0);
				JKeyInt max = new JKeyInt(0);
				errorCode = KeyDeviceWrapper.native_GetPINCanRetries(left,max);
				if (errorCode != 0) {
					throw new FtAudioKeyException(errorCode, "获取PIN码次数失败");
				}
				// Only the remaining count is returned; the max holder is filled by the native
				// call but not passed on.
				retryCount = left.value;
			} catch (FtAudioKeyException e) {
				this.errorCode = e.errorCode;
			} finally {
				disconnectKey();
				lock.unlock();
			}
			
			if (this.errorCode != 0) {
				throw new FtAudioKeyException(errorCode, HexUtils.errorMessage(errorCode));
			}
		} else {
			// As in readCertificate, a lock failure is code 0 with the message for code 3.
			throw new FtAudioKeyException(0, HexUtils.errorMessage(3));
		}
		return retryCount;
	}
		
	/**
	 * 签名函数。读取证书并验证PIN码后进行签名，签名完成后回调相应接口。
	 * <br/>如果签名时读取证书失败，返回读取证书的错误码
	 * <br/>如果PIN码不是8位，返回错误码 5
	 * <br/>如果算法参数无效，返回错误码 4
	 * <br/>如果验证PIN码失败，返回设备错误码
	 * <br/>签名回调完成或多线程操作未获取到锁，返回 0
	 * @param data 需要签名的源数据
	 * @param pin 用户PIN码
	 * @param certPath 读取证书时传入的数据，为空时使用默认值
	 * @param alias 回调时传回的标识
	 * @param asymmetricAlgID 非对称算法标识，RSA（RSA算法）或SM2（SM2算法）
	 * @param hashAlgID 杂凑算法标识，SHA1（SHA1算法）、SHA256（SHA-256算法）或SM3（SM3算法）
	 * @param onSign 签名结果回调接口
	 * @return 错误码
	 */
	public final int signData(String data, String pin, String certPath,
			String alias, BockeyAlgorithm asymmetricAlgID, BockeyAlgorithm hashAlgID, BOCCallback onSign) {
		this.errorCode = 0;
		if (lock.tryLock()) {
			try {
				openDevice();
				// A certificate read failure keeps its code but is raised again with a
				// signing-specific message, before the PIN is checked.
				try {
					byte[] certTypeBytes = null;
					boolean need = false;
					if (certPath != null && certPath.length() != 0) {
						certTypeBytes = certPath.getBytes();
						need = true;
					} else {
						certTypeBytes = "123".getBytes();
					}

					byte[] certRawData = "123".getBytes();
					byte[] cert = new byte[4096];
					JKeyInt len = new JKeyInt(cert.length);
					
					byte[] pbPublisher = new byte[256];
					JKeyInt usPublisherLen = new JKeyInt(pbPublisher.length);
					byte[] uOwner = new byte[256];
					JKeyInt usOwnerLen = new JKeyInt(uOwner.length);
					byte[] uValidityStartTime = new byte[20];
					JKeyInt usValidityStartTimeLen = new JKeyInt(uValidityStartTime.length);
					byte[] uValidityEndingTime = new byte[20];
					JKeyInt usValidityEndingTimeLen = new JKeyInt(uValidityEndingTime.length);
					
					errorCode = KeyDeviceWrapper.native_GetCert(cert, len,ftKeyDriver.certPath, certTypeBytes, certTypeBytes.length, certRawData, certRawData.length, need, 
							pbPublisher,usPublisherLen,
							uOwner,usOwnerLen,
							uValidityStartTime,usValidityStartTimeLen,
							uValidityEndingTime,usValidityEndingTimeLen );
					if (errorCode != 0) {
						throw new FtAudioKeyException(errorCode, "读取证书失败");
					}
				} catch (FtAudioKeyException e) {
					throw new FtAudioKeyException(e.errorCode, "签名时读取证书失败");
				}

				
				// The PIN must be exactly 8 characters; null, empty or any other length gives code
				// 5 before the device verifies anything.
				if (pin == null || "".equals(pin) || pin.length() != 8) {
					throw new FtAudioKeyException(5,"密码错误必须为8位");
				}
				
				// The mapping to native codes is: RSA with SHA1 gives sign 0 and hash 0, RSA with
				// SHA256 gives 0 and 1, SM2 with SM3 gives 1 and 2. Any other pair gives code 4.
				int sign_type = -1;
				int hash_type = -1;
				
				if(asymmetricAlgID == BockeyAlgorithm.BOCRSA)
				{
					sign_type = 0;
					if( hashAlgID == BockeyAlgorithm.BOCSHAH1 )
					{
						hash_type = 0;
					}
					else if( hashAlgID == BockeyAlgorithm.BOCSHA256 )
					{
						hash_type = 1;
					}
					else
					{
						throw new FtAudioKeyException(4, "签名算法参数错误");
					}
				}
				else if(asymmetricAlgID == BockeyAlgorithm.BOCSM2)
				{
					sign_type = 1;
					if( hashAlgID == BockeyAlgorithm.BOCSM3 )
					{
						hash_type = 2;
					}
					else
					{
						throw new FtAudioKeyException(4, "签名算法参数错误");
					}
				}
				else
				{
					throw new FtAudioKeyException(4, "签名算法参数错误");
				}
				
				this.errorCode = 0;
				
				JKeyInt left = new JKeyInt(0);
				final byte[] pinData = pin.getBytes();
				this.errorCode = KeyDeviceWrapper.native_VerifyPIN(pinData, pinData.length, left);
				
				// A -1 from native_VerifyPIN ends the operation with code 0, skipping signing and
				// every callback.
				if (this.errorCode == -1) {
					throw new FtAudioKeyException(0, "操作成功");
				}else if (this.errorCode != 0)
				{
					throw new FtAudioKeyException(this.errorCode, "验证密码错误");
				}
				
				final byte[] src = data.getBytes();
				final byte[] sign = new byte[4096];
				final JKeyInt newLen = new JKeyInt(sign.length);
				
				// Cleared just before signing so that only a call ringing during native_Sign can
				// set it for this attempt; it is cleared again afterwards.
				signInterrupted = false;
				this.errorCode = KeyDeviceWrapper.native_Sign(src,
						                                      src.length,
						                                      sign_type, hash_type, sign, newLen,ftKeyDriver.certPath); 
				if (signInterrupted) {
					signInterrupted = false;
				}
				
				if (this.errorCode == 0)
				{
					// The signature string is built from the first newLen.value bytes of the
					// buffer in the default charset.
					String signedData = new String(sign, 0, newLen.value);
					onSign.keyDidSignSuccess(signedData, alias);
				}
				else if (this.errorCode == 6)
				{
					// Code 6 is reported as a user cancel rather than as a failure.
					onSign.keySignDidCancel(alias);						
				}
				else
				{
					onSign.keyDidSignFailWithError(this.errorCode, alias);
				}
				
				// Raising code 0 after the callback goes through the same catch, so any attempt
				// that reaches native_Sign returns 0 and reports its real outcome only through
				// onSign.
				throw new FtAudioKeyException(0, "操作成功");
			}
			catch (FtAudioKeyException e) {
				this.errorCode = e.errorCode;
			}
			finally {
				disconnectKey();
				lock.unlock();
			}
			
		} else {
			this.errorCode = 0;
		}
		return this.errorCode;
	}
	
	/**
	 * 修改key密码，完成后调用相应的回调接口。
	 * <br/>如果密码为空、新旧密码相同或不是8位，返回错误码 17
	 * <br/>如果用户取消操作，调用取消回调接口
	 * <br/>回调完成或多线程操作未获取到锁，返回 0
	 * @param oldPin 原始密码
	 * @param newPin 新的key密码
	 * @param cpin 回调时传回的标识
	 * @param onChangePin 修改结果回调接口
	 * @return 修改过程中的错误码
	 */
	public final int changePin(String oldPin,String newPin, String cpin, BOCCallback onChangePin) {
		this.errorCode = 0;
		if (lock.tryLock()) {
			try {
				openDevice();
				// 判断输入密码
				if (oldPin == null || "".equals(oldPin)) {
					// Example: old "12345678" with new "12345678", or new "1234567", gives 17
					// before the device is asked to change anything.
					this.errorCode = 17;
				}else if (newPin == null || "".equals(newPin)) {
					this.errorCode = 17;
				}else if( oldPin.equals(newPin) || oldPin.length() != 8 || newPin.length() != 8 )
				{
					this.errorCode = 17;
				}

				if (this.errorCode != 0) {
					throw new FtAudioKeyException(this.errorCode, "密码格式不正确");
				}
				
				JKeyInt leftRetries = new JKeyInt(0); 
				final byte[] oldPwd = oldPin.getBytes();							
				final byte[] newPwd = newPin.getBytes();
				
				this.errorCode = KeyDeviceWrapper.native_ChangePIN( oldPwd, oldPwd.length, newPwd, newPwd.length, leftRetries );
				
				// Code 6 calls the cancel callback, any other non-zero code the failure callback,
				// and 0 the success callback; each path then returns 0 through the raise below.
				if (this.errorCode == 6) {
					onChangePin.keyModifyPinDidCancel(cpin);

				} else if (this.errorCode != 0) {
					onChangePin.keyDidModifyPINFailWithError(this.errorCode, cpin);
				} else {
					onChangePin.keyDidModifyPINSuccess(cpin);
				}
				throw new FtAudioKeyException(0, "操作成功");
			} catch (FtAudioKeyException e) {
				this.errorCode = e.errorCode;
			} finally {
				disconnectKey();
				lock.unlock();
			}
		} else {
			this.errorCode = 0;
		}
		
		return this.errorCode;
	}
	
	/**
	 * 获取音频key硬件设备信息。 <br/>
	 * @return KeyInfo实例
	 */
	public final KeyInfo readKeyInfo() {
		try {
			KeyInfo keyInfo = new KeyInfo();
			this.errorCode = 0;

			if (lock.tryLock()) {
				try {
					openDevice();
					JKeyInt keyPinStatus = new JKeyInt(0);
					JKeyInt batteryStatus = new JKeyInt(0);
					// The holder starts as true; its isNeed value after the native call becomes
					// the pin-modify flag of the returned KeyInfo.
					JKeyBoolean isUsrPinCanModify = new JKeyBoolean(true);
					final byte[] deviceSerialNumber = new byte[17];

					this.errorCode = KeyDeviceWrapper.native_KeyInfo(
							keyPinStatus, batteryStatus, isUsrPinCanModify,
							deviceSerialNumber, deviceSerialNumber.length);
					if (this.errorCode != 0) {
						throw new FtAudioKeyException(errorCode, "获取Key信息失败");
					} else {
						keyInfo.setBatteryStatus(batteryStatus.value);
						// Only the first 16 of the 17 bytes form the serial number, which is also
						// kept in the serialNumber field.
						this.serialNumber = new String(deviceSerialNumber, 0, 16);
						keyInfo.setKeySN(this.serialNumber);
						
						keyInfo.setPinNeedModify(isUsrPinCanModify.isNeed);
						keyInfo.setPinStatus(keyPinStatus.value);
					}
				} catch (FtAudioKeyException e) {
					this.errorCode = e.errorCode;
				} finally {
					disconnectKey();
					lock.unlock();
				}

				if (this.errorCode != 0) {
					throw new FtAudioKeyException(errorCode, HexUtils.errorMessage(errorCode));
				}
				return keyInfo;
			} else {
				throw new FtAudioKeyException(0, HexUtils.errorMessage(3));
			}

		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
		
	/**
	 * 旋转设备屏幕。<br/>使用native_ReverseKeyScreen翻转屏幕。
	 * @return 设备返回的错误码
	 */
	public final int reverseKeyScreen() {
		// Unlike the other device methods, this takes no lock and neither opens nor disconnects
		// the device.
		this.errorCode = KeyDeviceWrapper.native_ReverseKeyScreen();
		return this.errorCode;
	}

	// 不声明受检异常而原样重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
