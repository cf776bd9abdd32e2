// Stand-in for FFmpegKit's FFmpegSessionCompleteCallback: told when an ffmpeg run ends.
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface FFmpegSessionCompleteCallback {
  void apply(FFmpegSession session);
}
