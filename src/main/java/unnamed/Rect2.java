/*
 * Plain holder for a rectangle's left, top, width and height, all set by the constructor.
 */
package unnamed;

public class Rect2 {

    public Rect2(short l, short t, short w, short h){
        left = l;
        top = t;
        width = w;
        height = h;
    }

    short left;
    short top;
    short width;
    short height;
}
