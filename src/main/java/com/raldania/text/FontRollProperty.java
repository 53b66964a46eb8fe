/*
 * Tracks a vertical text offset that starts at 16 and moves up by rollStep on each roll() call,
 * but only while y is at least limit - 20. It also keeps a tick counter that wraps at 100000.
 */
package com.raldania.text;

public class FontRollProperty {
	private int rollStep = 3;
	private int initialY = 16;

	private int limit = 100;
	private int y;
	private int tick;

	public FontRollProperty() {
		reset();
	}

	public void roll() {

		// With set(30), y rolls 16, 13, 10, 7 and then stops, because 7 < 10; with the default
		// limit of 100 it never moves from 16.
		if (y < limit - 20) {
			return;
		}

		y -= rollStep;
	}

	// heart beat
	public void heartbeat() {
		tick = (++tick) % 100000;
	}

	public void reset() {
		tick = 0;
		y = initialY;
	}

	public void set(int f) {
		limit = f;
	}

	public int get_y() {
		return y;
	}

	public void set_timeSpaceRoll(int timeSpaceRoll) {
	}

	public void set_spY_roll(int spY_roll) {
		this.rollStep = spY_roll;
	}
}
