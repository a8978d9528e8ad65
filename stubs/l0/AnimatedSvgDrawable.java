/*
 * Stand-in for the phone maker's ROM animated SVG drawable class (l0.AnimatedSvgDrawable), which
 * exists only on its ROM. The app only probes that the class and its probeValue field exist.
 */
package l0;

public abstract class AnimatedSvgDrawable extends SvgDrawable {
    public static int probeValue;
}
