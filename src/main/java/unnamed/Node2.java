/*
 * Node of a singly linked list holding an int value and an object.
 */
package unnamed;

class Node2
{
	int value;

	Object data;

	Node2 next;
}
