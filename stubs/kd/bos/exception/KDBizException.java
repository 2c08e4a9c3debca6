/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(String.valueOf(errorCode), cause);
    }
}
