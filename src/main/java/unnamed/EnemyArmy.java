package unnamed;

public class EnemyArmy extends SpriteGroup implements SequenceListener {

    /**
     * These hold the target values that aim chooses; stepAngle and stepPower move the displayed
     * values toward them one unit per call.
     */
    short angle;
    int power;
    int velocity;
    public byte aiStep;
    public boolean fired;

    public EnemyArmy() {
        this.spare = 0;
        this.cursor = 0;
        this.count = 1;
    }

    /**
     * i counts the thresholds in enemyUnitLevels that the level meets or exceeds. If level passes
     * two thresholds, i = 2, so count = 3 units. spare is i clamped to the last table index, so it
     * stays in range when every threshold is passed.
     */
    public void setLevel(byte level) {
        int i = 0;
        while (i < GameTables.enemyUnitLevels.length && level >= GameTables.enemyUnitLevels[i]) {
            i++;
        }
        this.spare = (byte) i;
        this.count = (byte) (this.spare + 1);
        if (i == GameTables.enemyUnitLevels.length) {
            this.spare = (byte) (i - 1);
        }
    }

    void placeAll(int x, int y, int spread, int half) {
        init();
        for (int i = 0; i < this.sequences.length; i++) {
            // Each unit is placed relative to the given anchor using its offsets from
            // LayoutTables. spread shifts every unit vertically and half shifts every unit
            // horizontally.
            this.boxes[i].x = x - (GameCanvas.screenWidth - LayoutTables.enemyUnitX[i] - half);
            this.boxes[i].y = y - (GameCanvas.screenHeight - (LayoutTables.enemyUnitY[i] + spread));
            this.sequences[i].bounds.setBounds(this.boxes[i].x, this.boxes[i].y, this.boxes[i].width, this.boxes[i].height);
            setState((byte) 0, i);
            this.remaining[i] = GameTables.enemyHealth[i];
            this.active[i] = true;
        }
        // Resetting cursor and turns makes a fresh placement start with unit 0 and with the first
        // accuracy entry in isReady.
        this.cursor = 0;
        this.turns = 0;
    }

    void setupUnits() {
        // Unit 0 must be built before units 1 to 3, because they reuse its first frame; the
        // ascending loop guarantees this. Indexes above 3 get no sequence.
        allocate(this.count);
        for (byte i = 0; i < this.count; i++) {
            switch (i) {
                case 0:
                    setSequence(i, 19456, new int[]{18432, 19457}, -1);
                    break;
                case 1:
                    setSequence(i, 20480, new int[]{18432, 20481}, 0);
                    this.sequences[i].frames[0] = this.sequences[0].frames[0];
                    break;
                case 2:
                    setSequence(i, 21504, new int[]{18432, 21505}, 0);
                    this.sequences[i].frames[0] = this.sequences[0].frames[0];
                    break;
                case 3:
                    setSequence(i, 22528, new int[]{18432, 22529}, 0);
                    this.sequences[i].frames[0] = this.sequences[0].frames[0];
                    break;
            }
        }
    }

    public void setState(byte state, int index) {
        // fired is cleared for every state and set again only for states 2 and 3, so returning a
        // unit to state 0 or 1 also clears it.
        this.fired = false;
        switch (state) {
            case (byte) 0:
                this.sequences[index].setTransition(state, 0, 6, 9);
                return;
            case (byte) 1:
                this.sequences[index].setTransition(state, 0, 2, 10);
                return;
            case (byte) 2:
                this.fired = true;
                this.sequences[index].setTransition(state, 0, 2, 10);
                return;
            case (byte) 3:
                this.fired = true;
                this.sequences[index].setTransition(state, 0, 2, 10);
                return;
            default:
                return;
        }
    }

    /**
     * n is the state whose animation ended and collision is the unit index. The end of state 1
     * (shot) moves the AI to step 4. The end of state 2 (hit) reports the hit. The end of state 3
     * (death) deactivates the unit and reports it down. Every case returns the unit to state 0.
     */
    public void onSequenceEnd(int n, byte collision) {
        switch (n) {
            case 1:
                this.aiStep = (byte) 4;
                setState((byte) 0, (int) collision);
                return;
            case 2:
                setState((byte) 0, (int) collision);
                this.listener.onUnitHit(collision, (byte) 1, this.finished);
                return;
            case 3:
                this.active[collision] = false;
                this.fired = false;
                // If the unit that died is the current shooter and no turns have been counted yet,
                // control passes to the next unit.
                if (collision == this.cursor && this.turns == 0) {
                    advanceCursor();
                    pickFrame((byte) 1);
                }
                setState((byte) 0, (int) collision);
                this.listener.onUnitDown((byte) 1, this.finished);
                return;
            default:
                return;
        }
    }

    public void onFrameEvent(int min, int i, byte total) {
    }

    /**
     * The accuracy row for the level is indexed by turns. Past its end, each extra turn adds 10 to
     * the last entry's scaled value. A scaled value v above 10 becomes a 1-in-(10 - v/10 + 1)
     * chance, so entry 5 gives v = 50 and a 1-in-6 chance. Entries of 10 or more always succeed,
     * entry 1 gives 1-in-10, and entry 0 never succeeds.
     */
    public boolean isReady() {
        byte[][] table = null;
        switch (GameCanvas.difficulty) {
            case (byte) 0:
                table = GameTables.accuracyEasy;
                break;
            case (byte) 1:
                table = GameTables.accuracyMedium;
                break;
            case (byte) 2:
                table = GameTables.accuracyHard;
                break;
        }
        int i = table[GameCanvas.currentLevel].length;
        if (this.turns >= i) {
            i = table[GameCanvas.currentLevel][i - 1] * 10 + (this.turns - (i - 1)) * 10;
        } else {
            i = table[GameCanvas.currentLevel][this.turns] * 10;
        }
        if (i > 10) {
            if (i >= 100) {
                i = 1;
            } else {
                i = 10 - i / 10 + 1;
            }
        }
        if (i == 0) {
            i = 0;
        } else {
            i = GameCanvas.randomInRange(1, i);
        }
        return i == 1;
    }

    /**
     * Starts at a random index and scans forward with wraparound for a positive weight. If none is
     * positive, the scan returns to the starting index and that index is returned.
     */
    public int pickIndex(short[] weights) {
        int index = 0;
        index = GameCanvas.randomInRange(0, weights.length - 1);
        if (weights[index] > 0) {
            return index;
        }
        int n = 0;
        while (n < weights.length) {
            if (weights[index] > 0) {
                return index;
            }
            index = (index + 1) % weights.length;
            n++;
        }
        return index;
    }

    public void aim(short[] units, Rect[] bounds, Gunner[] gunners) {
        if (isReady()) {
            int maxHealth = GameScene.baseY - GameCanvas.screenHeight;
            this.angle = (short) GameCanvas.randomInRange(30, 55);
            int t = pickIndex(units);
            int hitPoints = LayoutTables.enemyToPlayerDx[this.cursor][t];
            int yDiff = gunners[this.cursor].y - maxHealth;
            int distance = bounds[t].y - maxHealth;
            // This is the projectile launch speed v = dx / cos θ · sqrt(g / (2(dx·tan θ − dy)))
            // with g = 10, where dx comes from the layout table and dy is the shooter's height
            // relative to the target. The result is then offset by 9 and doubled into the game's
            // power scale. velocity is derived before power is made non-negative.
            this.power = (int) (((((double) hitPoints * Math.sqrt(10.0d)) / (Math.cos(Math.toRadians((double) this.angle)) * Math.sqrt(2.0d * (((double) hitPoints * Math.tan(Math.toRadians((double) this.angle))) - ((double) (yDiff - distance)))))) + 9.0d) * 2.0d);
            this.velocity = MathUtil.toVelocity(this.power);
            if (this.power < 0) {
                this.power = (short) (-this.power);
            }
        } else {
            // On a miss turn the angle and power are random within wide ranges, so the shot rarely
            // lands.
            this.angle = (short) GameCanvas.randomInRange(15, 80);
            this.power = (short) GameCanvas.randomInRange(80, 160);
            this.velocity = MathUtil.toVelocity(this.power);
        }
        this.aiStep = (byte) 1;
    }

    /**
     * Maps an angle in degrees to an animation frame, so the minimum angle of 15 gives frame 0.
     */
    public int adjustAngle(int angle) {
        return (angle - 15) / GameTables.degreesPerFrame;
    }

    /**
     * Each call moves the angle one degree toward the target. When the target is reached, the
     * angle is returned unchanged and the AI moves to step 2.
     */
    public int stepAngle(int angle) {
        if (angle == this.angle) {
            this.aiStep = (byte) 2;
        } else if (angle < this.angle) {
            angle++;
        } else {
            angle--;
        }
        return angle;
    }

    /**
     * When the target is reached, the current unit starts its shot animation (state 1) and the AI
     * moves to step 3.
     */
    public int stepPower(int power) {
        if (power == this.power) {
            setState((byte) 1, (int) this.cursor);
            this.aiStep = (byte) 3;
            return power;
        } else if (power < this.power) {
            power++;
        } else {
            power--;
        }
        // Reaching 30 or 50 while stepping snaps straight to the target. For example, counting up
        // from 20 toward 100, the value jumps to 100 on reaching 30.
        if (power == 50 || power == 30) {
            power = this.power;
        }
        return power;
    }

    /**
     * Returns true only on the blow that takes an active unit to zero or below, which also starts
     * its death animation. Health may go negative, and further damage to an inactive unit returns
     * false.
     */
    public boolean damage(int id, int damage) {
        this.remaining[id] -= damage;
        if (this.remaining[id] > 0 || !this.active[id]) {
            return false;
        }
        setState((byte) 3, id);
        return true;
    }

    /**
     * True while any unit's sequence field is nonzero.
     */
    public boolean hasActive() {
        for (byte i = (byte) 0; i < this.count; i++) {
            if (this.sequences[i].sequence != 0) {
                return true;
            }
        }
        return false;
    }
}
