/*
 * Doubly linked list of LinkedNode entries with head, tail and size, searched by key with a linear
 * scan. Every iterator it hands out is registered in a WeakHashMap, so removeKey can notify it
 * before unlinking a node, while the garbage collector can drop iterators that are no longer
 * referenced. equals, hashCode and toString all walk the list through such iterators.
 */
package util.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedNodeList implements Iterable {
    public LinkedNode head;
    // live iterators, notified when a node is removed
    public final WeakHashMap iterators = new WeakHashMap();
    public int size = 0;
    public LinkedNode tail;

    /**
     * Returns the first node whose key equals key, or null; a stored null key throws, since
     * getKey().equals is called on it.
     */
    public LinkedNode findNode(Object key) {
        LinkedNode linkedNode = this.head;
        while (linkedNode != null && !linkedNode.getKey().equals(key)) {
            linkedNode = linkedNode.next;
        }
        return linkedNode;
    }

    public Object removeKey(Object key) {
        LinkedNode findNode = findNode(key);
        if (findNode == null) {
            return null;
        }
        this.size--;
        WeakHashMap weakHashMap = this.iterators;
        // The iterators are told first because onNodeRemoved reads the node's prev and next links,
        // which are cleared below.
        if (!weakHashMap.isEmpty()) {
            Iterator it = weakHashMap.keySet().iterator();
            while (it.hasNext()) {
                ((NodeRemovalListener) it.next()).onNodeRemoved(findNode);
            }
        }
        LinkedNode previous = findNode.prev;
        if (previous != null) {
            previous.next = findNode.next;
        } else {
            // Unlinking the head or tail moves that pointer to the neighbour; removing the only
            // node leaves both null.
            this.head = findNode.next;
        }
        LinkedNode following = findNode.next;
        if (following != null) {
            following.prev = previous;
        } else {
            this.tail = previous;
        }
        findNode.next = null;
        findNode.prev = null;
        return findNode.getValue();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedNodeList)) {
            return false;
        }
        LinkedNodeList linkedNodeList = (LinkedNodeList) obj;
        // Two lists match only when they have the same size and pairwise equal entries in the same
        // order.
        if (this.size != linkedNodeList.size) {
            return false;
        }
        Iterator it = iterator();
        Iterator otherIt = linkedNodeList.iterator();
        do {
            EntryIterator entryIterator = (EntryIterator) it;
            if (entryIterator.hasNext()) {
                EntryIterator otherIterator = (EntryIterator) otherIt;
                if (otherIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) entryIterator.next();
                    Object next = otherIterator.next();
                    if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                EntryIterator ownIterator = (EntryIterator) it;
                if (ownIterator.hasNext() || ((EntryIterator) otherIt).hasNext()) {
                    return false;
                }
                return true;
            }
        } while (true);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Sums the entry hashes, so equal lists always get equal hashes; the empty list hashes to
        // 0.
        Iterator it = iterator();
        int hash = 0;
        while (true) {
            EntryIterator entryIterator = (EntryIterator) it;
            if (!entryIterator.hasNext()) {
                return hash;
            }
            hash += ((Map.Entry) entryIterator.next()).hashCode();
        }
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        // The tail is captured now, so nodes appended after this call are not visited. On an empty
        // list head is null, and hasNext is false at once.
        EntryIterator entryIterator = new EntryIterator(this.head, this.tail, 0);
        this.iterators.put(entryIterator, Boolean.FALSE);
        return entryIterator;
    }

    @Override // java.lang.Object
    public final String toString() {
        // For example, entries a=1 and b=2 give [a=1, b=2].
        StringBuilder builder = new StringBuilder("[");
        Iterator it = iterator();
        while (true) {
            EntryIterator entryIterator = (EntryIterator) it;
            if (!entryIterator.hasNext()) {
                builder.append("]");
                return builder.toString();
            }
            builder.append(((Map.Entry) entryIterator.next()).toString());
            if (entryIterator.hasNext()) {
                builder.append(", ");
            }
        }
    }
}
