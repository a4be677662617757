/*
 * Doubly linked list threaded through the public next and prev fields of ListNode objects. append
 * links a node after the tail, remove unlinks a node and clears its own links, and clear drops
 * both ends without walking the middle nodes.
 */
package tools;

public final class NodeList {
    public ListNode head = null;
    public ListNode tail = null;
    /**
     * Starts at -1 and clear resets it there, so two appends give 1: it holds the index of the
     * last node, not the count.
     */
    public int size = -1;

    public final void append(ListNode node) {
        if (this.head == null) {
            this.head = node;
            this.tail = node;
        } else {
            this.tail.next = node;
            this.tail.next.prev = this.tail;
            this.tail = this.tail.next;
        }
        this.size++;
    }

    public final void clear() {
        if (this.head != null) {
            this.head.next = null;
            if (this.head != this.tail) {
                this.tail.prev = null;
            }
            this.head = null;
            this.tail = null;
        }
        this.size = -1;
    }

    /**
     * The node must already be in this list because no membership check is made; the new head is
     * returned, which is null once the list is empty.
     */
    public final ListNode remove(ListNode node) {
        if (node == this.head && node == this.tail) {
            this.head = null;
            this.tail = null;
        } else {
            ListNode n;
            if (node == this.head) {
                this.head = node.next;
                n = node.next;
                node.next = null;
            } else {
                // Cut the forward link of the new tail or of the removed node.
                ListNode last;
                if (node == this.tail) {
                    this.tail = node.prev;
                    last = this.tail;
                } else {
                    node.next.prev = node.prev;
                    node.prev.next = node.next;
                    last = node;
                }
                last.next = null;
                n = node;
            }
            n.prev = null;
        }
        this.size--;
        return this.head;
    }
}
