/*
 * Abstract base type with no members, extended by Sprite.
 */
package unnamed;

public abstract class Node {

    protected Node() {}
}
