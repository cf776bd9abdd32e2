// Stand-in for FFmpegKit's FFmpegSession: one ffmpeg run, its return code and its output.
package com.arthenica.ffmpegkit;

public class FFmpegSession {

  private final String[] mArguments;
  private volatile ReturnCode mReturnCode;
  private volatile String mAllLogs = "";

  FFmpegSession(String[] arguments) {
    mArguments = arguments;
  }

  void complete(ReturnCode returnCode, String allLogs) {
    mAllLogs = allLogs;
    mReturnCode = returnCode;
  }

  public String[] getArguments() {
    return mArguments;
  }

  public ReturnCode getReturnCode() {
    return mReturnCode;
  }

  /**
   * Returns at once, while FFmpegKit first waits for log messages still in transit.
   */
  public String getAllLogsAsString() {
    return mAllLogs;
  }
}
