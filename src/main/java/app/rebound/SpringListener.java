/*
 * Callback that ReboundSpring.advance invokes on every listener after each update.
 */
package app.rebound;

public abstract class SpringListener {
    public abstract void onSpringUpdate(ReboundSpring spring);
}
