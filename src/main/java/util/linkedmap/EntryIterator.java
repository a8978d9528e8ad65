/*
 * Iterates LinkedNode entries from a start node through an end node inclusive. It follows next
 * links when direction is 0 and prev links otherwise, and keeps its position valid when its list
 * removes a node mid-walk.
 */
package util.linkedmap;

import java.util.Iterator;

public final class EntryIterator implements Iterator, NodeRemovalListener {
    // 0 walks from head to tail, any other value walks backwards
    public final int direction;
    public LinkedNode end;
    public LinkedNode next;

    public EntryIterator(LinkedNode start, LinkedNode end, int direction) {
        this.direction = direction;
        this.end = end;
        this.next = start;
    }

    @Override // util.linkedmap.NodeRemovalListener
    public final void onNodeRemoved(LinkedNode linkedNode) {
        if (this.end == linkedNode && linkedNode == this.next) {
            this.next = null;
            this.end = null;
        }
        if (this.end == linkedNode) {
            this.end = stepBack(linkedNode);
        }
        if (this.next == linkedNode) {
            LinkedNode current = this.next;
            LinkedNode last = this.end;
            this.next = current != last && last != null ? stepForward(current) : null;
        }
    }

    public final LinkedNode stepBack(LinkedNode linkedNode) {
        switch (this.direction) {
            case 0:
                return linkedNode.prev;
            default:
                return linkedNode.next;
        }
    }

    public final LinkedNode stepForward(LinkedNode linkedNode) {
        switch (this.direction) {
            case 0:
                return linkedNode.next;
            default:
                return linkedNode.prev;
        }
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.next != null;
    }

    @Override // java.util.Iterator
    public final Object next() {
        LinkedNode current = this.next;
        LinkedNode last = this.end;
        this.next = current != last && last != null ? stepForward(current) : null;
        return current;
    }
}
