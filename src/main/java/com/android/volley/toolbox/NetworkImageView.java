package com.android.volley.toolbox;

import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {
    /** The URL of the network image to load */
	private String mUrl;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    int cZ;

    /**
     * Set but never read in the code shown.
     */
    int da;

    /** Loader that issues the image requests. */
    private q db;

    /** Current request container (either in-flight or finished). */
    private w dc;

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    void b(final boolean isInLayoutPass) {
        // Width and height are 0 until the view has been measured and laid out.
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // Generate the request only when the view has current dimensions or when being called
        // from a layout pass if the layout params are wrapping content.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // Skips the load before the first layout. A view that wraps content in both directions
        // still loads, because its size only comes from the image.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // image url
        if (TextUtils.isEmpty(mUrl)) {
            // An empty URL cancels any request and shows the placeholder, so a reused view never
            // keeps an older image.
            if (dc != null) {
                dc.ab();
                dc = null;
            }
            ad();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (dc != null && dc.ac() != null) {
            // The same URL already requested or loaded: do nothing, so repeated layout passes do
            // not restart the request.
            if (dc.ac().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                dc.ab();
                // Shows the placeholder while the new URL loads, so the old image is not shown
                // against the new URL.
                ad();
            }
        }

        // A wrapping dimension is passed as 0.
        int maxWidth = wrapWidth ? 0 : width;
        // Example: width 300 with a wrapping height gives max 300 x 0, so the height is not
        // limited.
        int maxHeight = wrapHeight ? 0 : height;

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        w newContainer = db.a(mUrl,
                new z(this, isInLayoutPass), maxWidth, maxHeight, scaleType);

        // update the request container to be the new one.
        dc = newContainer;
    }

    /** Shows the placeholder image, or clears the image if none is set. */
    private void ad() {
        // A resource ID of 0 means no placeholder is set.
        if (cZ != 0) {
            setImageResource(cZ);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout, so the load starts once the size is known.
        b(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the request on detach so its callback does not update a view that is off screen.
        // Clearing dc lets a later layout start a fresh load.
        if (dc != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            dc.ab();
            setImageBitmap(null);
            dc = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws when the drawable state changes.
        invalidate();
    }

    protected NetworkImageView() {
        super(null);
    }
}
