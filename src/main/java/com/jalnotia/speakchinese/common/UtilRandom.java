package com.jalnotia.speakchinese.common;

import java.util.Random;

/**
 * Random numbers for picking phrases, ads and reminders.
 */
public class UtilRandom {
	private static final Random RANDOM = new Random();

	/**
	 * A number from min to max, both included.
	 */
	public static int random(int min, int max) {
		return min + RANDOM.nextInt(max - min + 1);
	}

	/**
	 * An index from min to max, other than current when the range holds more than one value.
	 */
	public static int getRandomIndex(int current, int min, int max) {
		if (max <= min) {
			return min;
		}
		int index;
		do {
			index = random(min, max);
		} while (index == current);
		return index;
	}
}
