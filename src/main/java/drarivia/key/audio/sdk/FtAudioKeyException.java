/*
 * Unchecked exception carrying an int error code that PlayerController returns to callers;
 * printStackTrace prints only that code in hex.
 */
package drarivia.key.audio.sdk;

/**
 * 内部自定义系统异常类
 */
public final class FtAudioKeyException extends RuntimeException {
  public int errorCode;
  public String message;

  public FtAudioKeyException(int errCode) {
    this(errCode, "");
  }

  public FtAudioKeyException(int errCode, String msg) {
    super(msg);
    errorCode = errCode;
    message = msg;
  }

  @Override
  public final void printStackTrace() {
    System.out.println(String.format("FtAudioKeyExcep(%x)",errorCode));
  }
}
