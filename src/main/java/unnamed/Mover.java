/*
 * Turns settings (target, angle, scale) into per-step integer displacements using fixed-point
 * vectors. Setters only record a value and set dirty. The next step call then runs prepare, which
 * derives depth, shift, velocity and the tilt, height and curve values from them. step accumulates
 * into target on each call, so its result depends on every earlier call.
 */
package unnamed;

public class Mover {

    /**
     * Adds (0, angle) scaled by depth and by x into target, then returns target scaled by x and
     * rounded to integers, with y negated.
     */
    public Gunner step(int x) {
        if (dirty) {
            prepare(x);
        }
        addOffset(new Vector2(0, angle));
        Vector2 scaled = new Vector2(position.scale(depth));
        Vector2 delta = new Vector2(scaled.scale(x));
        target = target.add(delta);
        Vector2 projected = new Vector2(target.scale(x));
        Gunner result = new Gunner();
        result.x = FixedMath.roundToInt(projected.x);
        result.y = -FixedMath.roundToInt(projected.y);
        // position is only scratch space here; clearing it lets the next step start from zero.
        resetOffset();
        return result;
    }

    public void resetOffset() {
        position.x = 0;
        position.y = 0;
    }

    public void addOffset(Vector2 x) {
        position.x += x.x;
        position.y += x.y;
    }

    public int getLength() {
        return FixedMath.roundToInt(height);
    }

    public void setTarget(Vector2 t) {
        target = t;
        dirty = true;
    }

    public void setSpeed(int x) {
        speed = x;
        dirty = true;
    }

    public void setAngle(int x) {
        angle = MathUtil.toFixed(x);
        dirty = true;
    }

    /**
     * The result is the divisor of unitScale in prepare, so x must be nonzero.
     */
    public void setScale(int x) {
        int y = 41;
        scaleFactor = y * x;
        dirty = true;
    }

    /**
     * height is 2·vx·vy·shift, curve is vy²/2·shift and tilt is 2·vy·shift, and each result is
     * passed through clampToInt.
     */
    public void computeHeight() {
        int m1 = MathUtil.multiply(velocity.x, velocity.y);
        int m2 = m1 << 1;
        height = MathUtil.clampToInt(MathUtil.multiply(m2, shift));
    }

    public void computeCurve() {
        int m1 = MathUtil.multiply(velocity.y, velocity.y);
        int m2 = m1 >> 1;
        curve = MathUtil.clampToInt(MathUtil.multiply(m2, shift));
    }

    public void computeTilt() {
        int m1 = velocity.y << 1;
        tilt = MathUtil.clampToInt(MathUtil.multiply(m1, shift));
    }

    /**
     * depth must be computed first because the shift and velocity are scaled by it. velocity must
     * be set before the three compute calls, which read it. Clearing dirty last makes the next
     * step skip this work.
     */
    public void prepare(int unused) {
        depth = MathUtil.divide(MathUtil.unitScale, scaleFactor);
        Vector2 vec = new Vector2(0, angle);
        Vector2 scaled = vec.scale(depth);
        int mag = (int) scaled.magnitude();
        shift = MathUtil.divide(MathUtil.unitScale, mag);
        // the throw's velocity, upwards positive: its range (getLength) keeps the camera on the player's shot
        velocity = new Vector2(target.x, -target.y).scale(depth).scale(unused);
        computeTilt();
        computeHeight();
        computeCurve();
        dirty = false;
    }

    /**
     * Converts polar values to a point: x, converted to fixed point, is the radius and y is the
     * angle passed to cos and sin. Each part is rounded to an int. y is also stored in speed.
     */
    public Gunner computePosition(Gunner result, int x, int y, int unused0, byte unused1) {
        speed = y;
        int m1 = MathUtil.cos(y);
        int deg = MathUtil.toFixed(x);
        int m2 = MathUtil.multiply(m1, deg);
        int m3 = MathUtil.sin(y);
        int m4 = MathUtil.multiply(m3, MathUtil.toFixed(x));
        result.x = FixedMath.roundToInt(m2);
        result.y = FixedMath.roundToInt(m4);
        return result;
    }

    public Vector2 position;
    public Vector2 target;
    public Vector2 velocity;
    public int scaleFactor;
    public int speed;
    public boolean dirty;
    public int angle;
    public int height;
    public int tilt;
    public int curve;
    public int depth;
    public int shift;
}
