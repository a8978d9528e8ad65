/*
 * Adds nothing, so every scroll callback keeps the empty default behaviour.
 */
package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

public final class ListScrollListener extends RecyclerView.OnScrollListener {
}
