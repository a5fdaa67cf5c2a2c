/*
 * Maps playerType to a player singleton: values 1 to 5 each pick one implementation, and any other
 * value falls back to the static-buffer player.
 */
package proguard.ftsafe.audio;

/**
 * 播放器工厂
 */
public final class PlayerFactory {

  public static AudioPlayer create(int type) {
    switch (type) {
      case 1:
        return StaticTrackPlayer.getInstance();
      case 2:
        return BufferedTrackPlayer.getInstance();
      case 3:
        return StreamTrackPlayer.getInstance();
      case 4:
        return FallbackAudioPlayer.getInstance();
      case 5:
        return AudioTrackPlayer.getInstance();
    }
    return StaticTrackPlayer.getInstance(); // 回落到通用的方式
  }

}
