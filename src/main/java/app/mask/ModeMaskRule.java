/*
 * Masks text by a numeric mode: 0 gives a salted HMAC-SHA256 of the text, 1 replaces each
 * character with an asterisk, and any other mode gives an empty string.
 */
package app.mask;

import android.text.TextUtils;

import com.vivo.vcodeimpl.security.CryptoUtil;

import java.security.SecureRandom;
import java.util.Random;

public final class ModeMaskRule extends MaskRule {
    public final int mode;

    public ModeMaskRule(int mode) {
        this.mode = mode;
    }

    @Override
    public final String mask(String plainText) {
        switch (mode) {
            case 0:
                // Each call draws a new salt, so equal inputs are not expected to give equal
                // outputs.
                return CryptoUtil.hmacSha256(generateRandomSalt(), plainText);
            case 1:
                String retval = plainText;

                // Null or empty text is returned unchanged; otherwise a five-character text
                // becomes five asterisks.
                if (!TextUtils.isEmpty(plainText)) {
                    retval = "";
                    for (int i = 0; i < plainText.length(); i++) {
                        retval = retval + "*";
                    }
                }

                return retval;
            default:
        }

        return "";
    }

    private String generateRandomSalt() {
        final String dictionary =
                "0123456789" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                        "abcdefghijklmnopqrstuvwxyz";
        int len = 16;

        StringBuilder retval = new StringBuilder();
        Random random = new SecureRandom();

        // The salt has sixteen characters, each picked by SecureRandom from the 62 digits and
        // letters.
        for (int i = 0; i < len; i++) {
            String dic = dictionary;

            int num = random.nextInt(dic.length());
            char element = dic.charAt(num);

            retval.append(element);
        }

        return retval.toString();
    }
}
