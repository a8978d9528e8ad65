/*
 * A ConfigArray built from a builder that adds nothing to ConfigArray.Holder.
 */
package app.request;

import httpdns.ConfigArray;

public final class ImplRequest extends ConfigArray {
    public ImplRequest(ImplRequestBuilder builder) {
        super(builder);
    }

    public static final class ImplRequestBuilder extends ConfigArray.Holder {
    }
}
