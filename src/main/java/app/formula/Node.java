/*
 * Doubly linked list entry holding one value and both neighbours.
 */
package app.formula;

class Node {
   Node next;
   Node previous;
   Object value;
}
