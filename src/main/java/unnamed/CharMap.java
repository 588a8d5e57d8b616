/*
 * Looks up objects by int key in a 16-bucket chained hash table, clearing the sign bit so negative
 * keys still pick a valid bucket.
 */
package unnamed;

public class CharMap
{
    private Node2[] buckets = new Node2[16];

    public Object get(int value)
    {
        Node2[] buckets_ = buckets;
        Node2 node = buckets_[(value & 0x7fffffff) % buckets_.length];

        while(node != null)
        {
            if(node.value == value)
            {
                return node.data;
            }

            node = node.next;
        }

        return null;
    }
}
