/*
 * Posted by RecyclerScrollHost.postFling; when it runs it flings the host's RecyclerView
 * vertically at the stored velocity, with zero horizontal velocity.
 */
package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

public final class FlingRunnable implements Runnable {
    public final RecyclerScrollHost owner;
    public final int velocityY;

    public FlingRunnable(RecyclerScrollHost host, int velocity) {
        owner = host;
        velocityY = velocity;
    }

    @Override
    public final void run() {
        RecyclerView recyclerView = RecyclerScrollHost.getRecyclerView(owner);
        recyclerView.fling(0, velocityY);
    }

}
