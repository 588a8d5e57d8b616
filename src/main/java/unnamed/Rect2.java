package unnamed;

public class Rect2 {

    public Rect2(short l, short t, short r, short b){
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    short left;
    short top;
    short right;
    short bottom;
}
