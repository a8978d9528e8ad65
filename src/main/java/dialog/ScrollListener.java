/*
 * Callback contract for scroll views. Implementers must handle scrollable changes and button
 * visibility; the start, end and reset hooks do nothing by default.
 */
package dialog;

public interface ScrollListener {
    void onScrollableChanged(boolean scrollable);

    void updateButtonVisibility();

    default void onScrollStart() {
    }

    default void onScrollEnd() {
    }

    default void onReset() {
    }
}
