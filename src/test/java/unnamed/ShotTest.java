/*
 * Flies a ball through Mover's fixed-point steps and checks where it lands and how fast it leaves.
 * The landing helper aims with computePosition, triples and fixes the aim as the target velocity,
 * then steps until the ball drops below its start height.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ball's flight under Mover's fixed-point physics, launched as GameScene.launchBall launches it. */
public class ShotTest {

    /** How far from its start a ball thrown at this angle and power comes down again. */
    static int landing(int angle, int power) {
        Ball ball = new Ball((byte) 0);
        ball.start.set(200, 400);
        // The start point is also the landing height that the loop tests against.
        ball.setPosition(ball.start, 0, 0, (byte) 0);
        Gunner aim = ball.computePosition(new Gunner(), power, angle, 1, (byte) 0);
        ball.resetOffset();
        ball.setScale(20);
        // The vertical component is negated, so a positive aim height sends the ball toward
        // smaller y.
        ball.setTarget(new Vector2(MathUtil.toFixed(aim.x * 3), MathUtil.toFixed(-aim.y * 3)));
        ball.setAngle(angle);
        // Two hundred steps bound the loop, so a ball that never comes back down fails instead of
        // hanging.
        for (int steps = 0; steps < 200; steps++) {
            ball.move(700);
            if (ball.position2.y > 400) {
                assertTrue("the camera follows while the ball is short of its range", ball.getLength() > 0);
                // The result is the horizontal distance from the start x of 200.
                return ball.position2.x - 200;
            }
        }
        throw new AssertionError("the ball never came down");
    }

    @Test
    public void highPowerReachesTheEnemySideAndLowPowerFallsShort() {
        assertTrue(landing(45, 160) > 900);
        assertTrue(landing(45, 40) < 100);
        assertTrue("more power, farther", landing(45, 100) < landing(45, 120));
    }

    @Test
    public void aScaleSetAfterTheFlightStartedIsUsedFromTheNextStep() {
        Ball ball = new Ball((byte) 0);
        ball.setScale(20);
        ball.setTarget(new Vector2(MathUtil.toFixed(90), MathUtil.toFixed(-90)));
        ball.setAngle(45);
        ball.move(700);
        int depth = ball.depth;
        ball.setScale(40);
        ball.move(700);
        // The second step used scale 40, so depth changed.
        assertTrue(ball.depth != depth);
    }

    @Test
    public void theEnemysShotStartsAsFastAsThePlayersOfTheSamePower() {
        Ball ball = new Ball((byte) 0);
        Gunner aim = ball.computePosition(new Gunner(), 120, 35, 1, (byte) 0);
        int playerX = MathUtil.toFixed(aim.x * 3);
        int playerY = MathUtil.toFixed(aim.y * 3);
        int velocity = MathUtil.toVelocity(120);
        // Both sides are fixed-point, and the tolerance is three whole units.
        assertEquals(playerX, MathUtil.multiply(MathUtil.cos(35), velocity), MathUtil.toFixed(3));
        assertEquals(playerY, MathUtil.multiply(MathUtil.sin(35), velocity), MathUtil.toFixed(3));
    }
}
