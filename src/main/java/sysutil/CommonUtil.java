package sysutil;

/**
 * Shared constants of the HTTP-DNS code.
 */
public final class CommonUtil {

    /** Digits of hexadecimal output, indexed by nibble value. */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * No instances; the class only holds constants.
     */
    private CommonUtil() {
    }
}
