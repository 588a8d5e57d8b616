/*
 * Moves a point by the offset that the inherited Mover.step returns, draws one frame of a
 * five-frame horizontal strip at that point, and tests the path it covers against a rectangle.
 * move adds the step offset to position2, subtracting y so a positive step y moves up the screen,
 * and puts end one further offset ahead. collide then tests the segment from position2 to end
 * against each edge of the rectangle and leaves any crossing point in hitPoint. loadImages must
 * run before draw, because draw reads frameWidth and the image height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball extends Mover {

    /**
     * All point objects are created here, so the other methods can write their fields directly.
     */
    public Ball(byte x) {
        facing = x;
        start = new Gunner();
        position2 = new Gunner();
        end = new Gunner();
        hitPoint = new Gunner();
        position = new Vector2();
        target = new Vector2();
        velocity = new Vector2();
    }

    public void setFacing(byte x) {
        facing = x;
    }

    /**
     * Places the ball at src and copies that point into start, which keeps the launch position
     * while position2 moves.
     */
    public void setPosition(Gunner src, int xx, int yy, byte dir) {
        if (dir == 0) {
            position2.x = src.x;
            position2.y = src.y;
        } else {
            position2.x = src.x;
            position2.y = src.y;
        }
        start.x = position2.x;
        start.y = position2.y;
    }

    public void loadImages() {
        normalImage = ResourceLoader.getImage(0x8400);
        alternateImage = ResourceLoader.getImage(0x8401);
        // The sheet holds five frames side by side, so a 100-pixel-wide image gives frameWidth 20.
        frameWidth = (short)(normalImage.getWidth() / 5);
    }

    public void draw(int xx, int yy, byte style, Graphics g) {
        drawY = position2.y + yy;
        drawX = position2.x + xx;
        // The clip shows only one frame, and the whole sheet is drawn shifted left by
        // frameWidth*facing so that frame falls inside the clip; with facing 2 and frameWidth 20
        // the sheet starts at drawX-40. Anchor 20 is Graphics.TOP|LEFT.
        g.setClip(drawX, drawY, frameWidth, normalImage.getHeight());

        if (style == 0) {
            g.drawImage(normalImage, drawX - frameWidth * facing, drawY, 20);
        } else {
            g.drawImage(alternateImage, drawX - frameWidth * facing, drawY, 20);
        }
        // Resets the clip to the full screen so later drawing is not cut to this frame.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public void move(int amount) {
        Gunner velocity = step(amount);
        position2.x += velocity.x;
        position2.y -= velocity.y;
        end.x = position2.x + velocity.x;
        end.y = position2.y - velocity.y;
    }

    public int collide(Rect r) {

        hitPoint.x = hitPoint.y = 0;

        // Edges are tried in the order top, left, right, bottom, and the first nonzero result is
        // returned; hitPoint is reset first so a miss leaves it at (0, 0).
        int result = segmentIntersect(position2.x, position2.y, end.x, end.y, r.x, r.y, r.x + r.width, r.y);
        
        if (result == 0) {
            result = segmentIntersect(position2.x, position2.y, end.x, end.y, r.x, r.y, r.x, r.y + r.height);
        }
        if (result == 0) {
            result = segmentIntersect(position2.x, position2.y, end.x, end.y, r.x + r.width, r.y, r.x + r.width, r.y + r.height);
        }
        if (result == 0) {
            result = segmentIntersect(position2.x, position2.y, end.x, end.y, r.x, r.y + r.height, r.x + r.width, r.y + r.height);
        }
        return result;
    }

    /**
     * The XOR of two values has its sign bit clear only when their signs agree, and zero counts as
     * non-negative.
     */
    public boolean sameSign(long a, long b) {
        if ((a ^ b) >= 0L) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the endpoints of either segment lie strictly on the same side of the other
     * segment's line. Returns 2 when the denominator is zero, which means the lines are parallel
     * or collinear. Otherwise it returns 1 and stores the intersection in hitPoint.
     */
    public int segmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {

        int t1, t2, t3, t4, t5, t6;
        int denom;
        int res1, res2;
        int xi, yi;

        t1 = y2 - y1;
        t2 = x1 - x2;
        t3 = (x2 * y1) - (x1 * y2);
        res1 = t1 * x3 + t2 * y3 + t3;
        res2 = t1 * x4 + t2 * y4 + t3;
        // A side value of zero means an endpoint lies on the line, so touching is not rejected.
        if (res1 != 0 && res2 != 0 && sameSign(res1, res2)) {
            return 0;
        }

        t1 = y4 - y3;
        t2 = x3 - x4;
        t3 = (x4 * y3) - (x3 * y4);
        res1 = t1 * x1 + t2 * y1 + t3;
        res2 = t1 * x2 + t2 * y2 + t3;
        if (res1 != 0 && res2 != 0 && sameSign(res1, res2)) {
            return 0;
        }

        t4 = (y2 - y1) * (x3 - x4);
        t5 = (y4 - y3) * (x1 - x2);
        denom = t4 - t5;
        if (denom == 0) {
            return 2;
        }
        t4 = (x1 - x2) * ((x4 * y3) - (x3 * y4));
        t5 = (x3 - x4) * ((x2 * y1) - (x1 * y2));
        // Half of |denom| is added away from zero so that the division rounds to nearest instead
        // of truncating; res1 7 with denom 2 gives (7+1)/2 = 4 rather than 3.
        t6 = denom >= 0 ? denom / 2 : -denom / 2;
        res1 = t4 - t5;
        xi = res1 >= 0 ? (res1 + t6) / denom : (res1 - t6) / denom;
        t4 = (y3 - y4) * ((x1 * y2) - (x2 * y1));
        t5 = (y1 - y2) * ((x3 * y4) - (x4 * y3));
        res1 = t4 - t5;
        yi = res1 >= 0 ? (res1 + t6) / denom : (res1 - t6) / denom;
        hitPoint.x = xi;
        hitPoint.y = yi;
        return 1;
    }

    public Gunner start;
    public Gunner position2;
    public Gunner end;
    public Gunner hitPoint;
    public int counter;
    public boolean flying;
    public short frameWidth;
    public byte facing;
    public Image normalImage;
    public Image alternateImage;
    public int drawY;
    public int drawX;

}
