/*
 * Copies the values of a Holder into its own array, so later writes to the holder do not show
 * here, and reads slot 0 as the privacy-agreement flag.
 */
package httpdns;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class ConfigArray {
    public final Object[] values;

    public ConfigArray(Holder holder) {
        this.values = Arrays.copyOf(holder.values, holder.values.length);
    }

    public final boolean isPrivacyAgreed() {
        // A null slot 0 counts as not agreed; a non-null value must be a Boolean, or the cast
        // throws.
        return values[0] != null &&
                (boolean) values[0];
    }

    @NonNull
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("[");
        boolean initElement = true;
        for (int index = 0; index < values.length; ++index) {
            if (values[index] == null) {
                continue;  //  滤空
            }

            if (initElement) {
                initElement = false;
            } else {
                builder.append(", ");  //  分隔多配置
            }

            // Slot 0 prints as privacyAgreed and other slots by their index; null slots are
            // skipped, so values {true} give "[privacyAgreed:true]" and {null} give "[]".
            builder.append(index != 0 ? String.valueOf(index) : "privacyAgreed")
                    .append(":")
                    .append(values[index]);
        }

        return builder.append("]").toString();
    }

    public static class Holder {
        public final Object[] values = new Object[1];
    }
}
