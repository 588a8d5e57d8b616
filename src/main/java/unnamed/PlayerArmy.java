/*
 * Manages the player's units as a SpriteGroup. setStage sets the unit count, setupUnits builds the
 * animation sequences, and resetUnits places the units, restores their health and starts each on
 * stage 0. When a sequence ends, onSequenceEnd reports shots, hits and losses to the listener and
 * puts the unit back on stage 0. takeDamage lowers health and starts stage 4 or, for unit 3,
 * reports the loss at once.
 */
package unnamed;

public class PlayerArmy extends SpriteGroup {

	public PlayerArmy() {
		spare = 0;
		cursor = 0;
		count = 1;
	}

	public void setStage(byte stage) {
		this.spare = stage;
		// Stage 2 gives 3 units. setupUnits reads count, so call this first. spare is kept one
		// below the enemy level table length.
		count = (byte)(stage + 1);
		if (spare == GameTables.enemyUnitLevels.length) {
			spare--;
		}
	}

	void resetUnits(int xPos, int yPos) {
		init();
		for (int i = 0; i < sequences.length; i++) {
			boxes[i].x = LayoutTables.playerUnitX[i];
			// With xPos 300, height 360, playerUnitY 200 and yPos 100, y is 300 - 60 = 240.
			boxes[i].y = xPos - (GameCanvas.screenHeight - (LayoutTables.playerUnitY[i] + yPos));
			sequences[i].bounds.setBounds(boxes[i].x, boxes[i].y, boxes[i].width, boxes[i].height);
			applyUnitStage((byte) 0, i);
			remaining[i] = GameTables.playerHealth[i];
			active[i] = true;
		}
		turns = 0;
		cursor = 0;
	}

	void setupUnits() {
		allocate(count);
		for (byte i = 0; i < count; i++) {
			switch (i) {
				case 0:
					setSequence(i, 9216, new int[] { 9218, 9217 }, -1);
					break;
				case 1:
					setSequence(i, 10240, new int[] { 9218, 10241 }, 0);
					// Units 1 to 3 share unit 0's first frame, which the loop order builds first.
					sequences[i].frames[0] = sequences[0].frames[0];
					break;
				case 2:
					setSequence(i, 11264, new int[] { 9218, 11265 }, 0);
					sequences[i].frames[0] = sequences[0].frames[0];
					break;
				case 3:
					setSequence(i, 12288, new int[] { 9218, 12289 }, 0);
					sequences[i].frames[0] = sequences[0].frames[0];
					break;
			}
		}
	}

	public void applyUnitStage(byte index, int elementId) {
		switch (index) {
			case 0:
				sequences[elementId].setTransition((byte) index, 0, 6, 5);
				break;
			case 1:
				sequences[elementId].setTransition((byte) index, 0, 2, 6);
				break;
			case 2:
				sequences[elementId].setTransition((byte) index, 0, 2, 6);
				break;
			case 3:
				sequences[elementId].setTransition((byte) index, 0, 2, 5);
				break;
			case 4:
				sequences[elementId].setTransition((byte) index, 0, 2, 6);
				break;
		}
	}

	/**
	 * elementId is the stage that ended and setToStart the unit index. Only the end of stage 4
	 * marks the unit inactive.
	 */
	public void onSequenceEnd(int elementId, byte setToStart) {
		switch (elementId) {
			case 1:
				listener.onUnitFired(setToStart, (byte) 0);
				applyUnitStage((byte) 0, setToStart);
				break;

			case 2:
				applyUnitStage((byte) 0, setToStart);
				listener.onUnitHit(setToStart, (byte) 0, finished);
				break;

			case 3:
				listener.onUnitFired(setToStart, (byte) 0);
				applyUnitStage((byte) 0, setToStart);
				break;

			case 4:
				active[setToStart] = false;
				applyUnitStage((byte) 0, setToStart);
				listener.onUnitDown((byte) 0, finished);
				break;
		}
	}

	public void onFrameEvent(int index, int elementId, byte type) {

	}

	public boolean takeDamage(int elementId, int amount) {
		remaining[elementId] -= amount;
		// Unit 3 never plays stage 4. It is marked inactive and reported at once, returning false.
		// The others start stage 4 and return true only on the hit that drops an active unit to
		// zero or below.
		if (elementId == 3) {
			if (remaining[elementId] <= 0 && active[elementId]) {
				active[elementId] = false;
				listener.onUnitDown((byte) 0, finished);
			}
		} else if (remaining[elementId] <= 0 && active[elementId]) {
			applyUnitStage((byte) 4, elementId);
			return true;
		}
		return false;
	}

	public boolean hasActiveUnit() {
		for (int i = 0; i < this.count; i++) {
			// True when any unit's sequence is not 0.
			if (sequences[i].sequence != 0) {
				return true;
			}
		}
		return false;
	}
}
