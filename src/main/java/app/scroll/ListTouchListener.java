/*
 * Keeps the base no-op handling, so it intercepts no touch events.
 */
package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

public final class ListTouchListener extends RecyclerView.SimpleOnItemTouchListener {
}
