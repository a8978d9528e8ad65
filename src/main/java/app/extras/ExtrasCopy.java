/*
 * Copies every entry of a non-null BaseExtras into a new instance's values.
 */
package app.extras;

import app.checks.Checks;

public final class ExtrasCopy extends BaseExtras {
    public ExtrasCopy(BaseExtras baseExtras) {
        super();
        Checks.checkNotNull(baseExtras, "initialExtras");
        values.putAll(baseExtras.values);
    }
}
