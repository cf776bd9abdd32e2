// Stand-in for FFmpegKit's ReturnCode: ffmpeg's exit status, 0 for success.
package com.arthenica.ffmpegkit;

public class ReturnCode {

  public static final int SUCCESS = 0;

  private final int mValue;

  public ReturnCode(int value) {
    mValue = value;
  }

  public static boolean isSuccess(ReturnCode returnCode) {
    return returnCode != null && returnCode.getValue() == SUCCESS;
  }

  public int getValue() {
    return mValue;
  }
}
