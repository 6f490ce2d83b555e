// Stand-in for libffmpeg's FFmpegNotSupportedException (com.github.hiteshsondhi88.libffmpeg), which is not served.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
