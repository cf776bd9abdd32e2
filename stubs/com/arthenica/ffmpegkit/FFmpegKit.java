// Stand-in for FFmpegKit (not served): runs this machine's ffmpeg with the same arguments on a
// background thread and hands the callback a session with ffmpeg's return code and output. When
// ffmpeg could not be run to its end, the return code is null and the output says why.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKit {

  public static FFmpegSession executeWithArgumentsAsync(
      String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
    FFmpegSession session = new FFmpegSession(arguments);
    // Each call starts its own thread here, while FFmpegKit runs asynchronous sessions on a shared
    // executor.
    Thread thread = new Thread(() -> {
      run(session);
      completeCallback.apply(session);
    }, "ffmpeg");
    thread.start();
    return session;
  }

  private static void run(FFmpegSession session) {
    List<String> command = new ArrayList<>();
    command.add("ffmpeg");
    command.addAll(Arrays.asList(session.getArguments()));
    try {
      Process process = new ProcessBuilder(command)
          .redirectErrorStream(true)
          .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
          .start();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      try (InputStream in = process.getInputStream()) {
        in.transferTo(output);
      }
      session.complete(new ReturnCode(process.waitFor()), output.toString(StandardCharsets.UTF_8));
    } catch (Exception e) {
      session.complete(null, String.valueOf(e));
    }
  }
}
