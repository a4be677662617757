/*
 * Node carrying the forward and backward links that NodeList manages.
 */
package tools;

public class ListNode {
	
    public ListNode next;
    public ListNode prev;

    public ListNode() {
        this.next = null;
        this.prev = null;
    }
}
