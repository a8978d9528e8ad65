/*
 * Checked exception carrying an integer errorCode: 520 when built without a message, otherwise the
 * code the caller passes, such as 501 or 503 in SecurityCipher.
 */
package security;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class SecurityException extends Exception {
    public final int errorCode;

    public SecurityException() {
        this.errorCode = 520;
    }

    public SecurityException(Throwable cause) {
        super(cause);
        this.errorCode = 520;
    }

    public SecurityException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Both print overrides write an ErrorCode line before the trace; the no-argument
     * printStackTrace reaches the PrintStream one through System.err.
     */
    @Override
    public final void printStackTrace(PrintWriter printWriter) {
        printWriter.println("ErrorCode = " + this.errorCode);
        super.printStackTrace(printWriter);
    }

    @Override
    public final void printStackTrace(PrintStream printStream) {
        printStream.println("ErrorCode = " + this.errorCode);
        super.printStackTrace(printStream);
    }
}
