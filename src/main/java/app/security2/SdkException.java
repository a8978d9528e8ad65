/*
 * An exception that carries an integer error code. Both printStackTrace overloads write it as an
 * "ErrorCode = n" line before the usual trace. The no-argument constructor sets the code to 520,
 * the message constructor takes it as given, and the cause constructor leaves it at 0.
 */
package app.security2;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class SdkException extends Exception {
    public int errorCode;

    public SdkException() {
        this.errorCode = 520;
    }

    @Override // java.lang.Throwable
    public final void printStackTrace(PrintStream printStream) {
        printStream.println("ErrorCode = " + this.errorCode);
        super.printStackTrace(printStream);
    }

    public SdkException(String str, int i) {
        super(str);
        this.errorCode = i;
    }

    @Override // java.lang.Throwable
    public final void printStackTrace(PrintWriter printWriter) {
        printWriter.println("ErrorCode = " + this.errorCode);
        super.printStackTrace(printWriter);
    }

    public SdkException(Throwable th) {
        super(th);
    }
}
