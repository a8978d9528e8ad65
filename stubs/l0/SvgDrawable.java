/*
 * Stand-in for the phone maker's ROM SVG drawable class (l0.SvgDrawable), which exists only on its
 * ROM. The app only tests drawables against this type; no drawable of it is ever made here.
 */
package l0;

import android.graphics.drawable.Drawable;

public abstract class SvgDrawable extends Drawable {
}
