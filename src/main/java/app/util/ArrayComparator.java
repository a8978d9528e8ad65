/*
 * Orders byte arrays by length, shorter first, because the only constructor fixes kind at 1 and so
 * compare always takes the default branch.
 */
package app.util;

import java.util.Comparator;

public final class ArrayComparator implements Comparator {
    public final int kind;

    public ArrayComparator() {
        kind = 1;
    }

    @Override
    public final int compare(Object o, Object o2) {
        switch (kind) {
            case 0:
                CustomRepo customRepo = (CustomRepo)o;
                CustomRepo lhs = (CustomRepo)o2;
                customRepo.getClass();
                lhs.getClass();
                return 0;
            default:
                byte[] bArr = (byte[])o;
                byte[] bArr2 = (byte[])o2;
                // Lengths are non-negative, so the subtraction cannot overflow: lengths 3 and 5
                // give -2.
                return bArr.length - bArr2.length;
        }
    }
}
