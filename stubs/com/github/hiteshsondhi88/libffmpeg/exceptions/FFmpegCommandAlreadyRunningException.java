// Stand-in for libffmpeg's FFmpegCommandAlreadyRunningException (com.github.hiteshsondhi88.libffmpeg), which is not served.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
