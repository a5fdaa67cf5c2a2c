/*
 * Converts bytes to uppercase hex text and hex text back to characters, and maps numeric device
 * error codes to Chinese messages. bytesToHex builds two hex digits per byte, while hexToString
 * sizes a buffer and leaves the pair-by-pair decoding to decodeHexInto. None of these methods
 * share state.
 */
package proguard.ftsafe.util;

public final class HexUtils {


	/**
	 * Only the first length bytes are encoded, so length must not exceed bytes.length. Masking
	 * with 0xFF turns a signed byte such as -1 into 255, giving "FF", and a single digit is
	 * left-padded, so 10 becomes "0A".
	 */
	public static String bytesToHex(byte[] bytes, int length) {
        String temp = "";
        String hex = "";
        for (int i = 0; i < length; i++) {
            temp = Integer.toHexString(0xFF & bytes[i]);
            if (temp.length() == 1) {
                temp = '0' + temp;
            }
            hex = hex + temp.toUpperCase();
        }
        return hex;
    }

    /**
     * The result holds one char per decoded byte, each in the range 0 to 255.
     */
    public static final String hexToString(String hex) {
        if (hex == null) {
            return "";
        }
        // Clearing the low bit rounds an odd length down to the number of digits that form whole
        // pairs, so the capacity is one char per pair.
        final int len = (hex.length() & ~0x01);
        final StringBuffer out = new StringBuffer(len/2);
        decodeHexInto(hex,out);
        return out.toString();
    }

    private static void decodeHexInto(String hex, StringBuffer out) {
        if (hex == null) {
            return;
        }
        // A trailing unpaired digit is dropped: for "abc", len is 2 and only "ab" is decoded,
        // giving char 171.
        final int len = (hex.length() & ~0x01);
        for (int ii = 0; ii < len; ii+=2) {
            int code=0;
            try {
                code = Integer.parseInt(hex.substring(ii, ii+2), 16);
            }
            catch (NumberFormatException nfe) {
                // an invalid hex pair decodes as 0
            }
            out.append( (char) code );
        }
    }

    /**
     * Codes 1 to 19 each have their own message. Any other value, including 0 and negatives, falls
     * back to the same text as code 13.
     */
    public static String errorMessage(int errorCode) {
        String errorMessage;
        if (errorCode == 19) {
            errorMessage = "设置的密码过于简单";
        } else if (errorCode == 1) {
            errorMessage = "操作失败";
        } else if (errorCode == 2) {
            errorMessage = "设备未连接";
        } else if (errorCode == 3) {
            errorMessage = "设备忙";
        } else if (errorCode == 4) {
            errorMessage = "参数错误";
        } else if (errorCode == 5) {
            errorMessage = "密码错误";
        } else if (errorCode == 6) {
            errorMessage = "用户取消操作";
        } else if (errorCode == 7) {
            errorMessage = "操作超时";
        } else if (errorCode == 8) {
            errorMessage = "没有证书";
        } else if (errorCode == 9) {
            errorMessage = "证书格式不正确";
        } else if (errorCode == 10) {
            errorMessage = "未知错误";
        } else if (errorCode == 11) {
            errorMessage = "PIN 码锁定";
        } else if (errorCode == 12) {
            errorMessage = "操作被打断";
        } else if (errorCode == 13) {
            errorMessage = "通讯错误";
        } else if (errorCode == 14) {
            errorMessage = "设备电量不足,不能进行通讯";
        } else if (errorCode == 15) {
            errorMessage = "传入KeySN与设备SN不符";
        } else if (errorCode == 16) {
            errorMessage = "传入证书DN与设备的证书DN不符";
        } else if (errorCode == 17) {
            errorMessage = "PIN码格式错误";
        } else if (errorCode == 18) {
            errorMessage = "用户不允许访问麦克风";
        } else {
            errorMessage ="通讯错误";
        }
        return errorMessage;
    }

}
