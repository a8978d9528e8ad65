/*
 * Masks text according to a type name chosen at construction. Phone numbers, credit cards, emails
 * and ID cards keep some characters, and any other type hides every character. Null or empty text
 * is returned as it is.
 */
package app.mask;

import android.text.TextUtils;

public final class TypeMaskRule extends MaskRule {
    public final String type;

    public TypeMaskRule(String type) {
        this.type = type;
    }

    @Override
    public final String mask(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return plainText;
        }

        String retval = plainText;

        switch (type) {
            case "phoneNum":
                String number = plainText;
                if (plainText.startsWith("+")) {
                    number = plainText.substring(1);
                }
                // The country-code check looks at the input after the plus sign is stripped
                if (number.startsWith("86")) {
                    number = number.substring(3);
                }

                retval = number.substring(0, 4) + "********";
                break;

            case "creditCard":
                int length = plainText.length();
                // Keeps the first six characters and stars the rest, so 1234567890 becomes
                // 123456****. Text of six or fewer characters comes back unchanged.
                if (length > 6) {
                    retval = plainText.substring(0, 6);
                    for (int i = 0; i < length - 6; i++) {
                        retval = retval + "*";
                    }
                }
                break;

            case "email":
                int idx = plainText.indexOf("@");
                // Everything before the first @ becomes three asterisks, so ab@cd gives ***@cd.
                // Text without an @ is returned unchanged.
                if (idx != -1) {
                    retval = "***" + plainText.substring(idx);
                }
                break;

            case "idCard":
                // Only lengths 15 and 18 are masked, and the length is kept. For 15 characters,
                // positions 12 and 13 are starred; for 18 characters, positions 14, 15 and 17 are
                // starred.
                if (plainText.length() == 15) {
                    retval = plainText.substring(0, 12)
                            + "**" + plainText.charAt(14);
                } else if (plainText.length() == 18) {
                    retval = plainText.substring(0, 14)
                            + "**" + plainText.charAt(16) + "*";
                }
                break;

            default:
                retval = "";
                for (int i = 0; i < plainText.length(); i++) {
                    retval = retval + "*";
                }
        }

        return retval;
    }
}
