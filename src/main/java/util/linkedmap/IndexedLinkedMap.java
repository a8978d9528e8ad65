/*
 * Adds a HashMap from key to node on top of LinkedNodeList, so a lookup by key no longer scans the
 * list.
 */
package util.linkedmap;

import java.util.HashMap;

public final class IndexedLinkedMap extends LinkedNodeList {
    public final HashMap index = new HashMap();

    @Override // util.linkedmap.LinkedNodeList
    public final LinkedNode findNode(Object key) {
        return (LinkedNode) this.index.get(key);
    }

    @Override // util.linkedmap.LinkedNodeList
    public final Object removeKey(Object key) {
        // super.removeKey finds the node through the overridden findNode, so the index entry must
        // be removed only after that call; removing it first would make the removal miss.
        Object removeKey = super.removeKey(key);
        this.index.remove(key);
        return removeKey;
    }

    // returns the existing value if the key is present, otherwise appends and returns null
    public final Object putValue(Object key, Object value) {
        LinkedNode findNode = findNode(key);
        if (findNode != null) {
            return findNode.getValue();
        }
        HashMap hashMap = this.index;
        LinkedNode linkedNode = new LinkedNode(key, value);
        this.size++;
        LinkedNode oldTail = this.tail;
        if (oldTail == null) {
            this.head = linkedNode;
            this.tail = linkedNode;
        } else {
            oldTail.next = linkedNode;
            linkedNode.prev = oldTail;
            this.tail = linkedNode;
        }
        // List and index are updated together, so each appended node gets exactly one index entry.
        hashMap.put(key, linkedNode);
        return null;
    }
}
