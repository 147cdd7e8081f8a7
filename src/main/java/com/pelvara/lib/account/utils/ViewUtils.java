/*
 * Hands out view ids from 1 upward, wrapping back to 1 after 0x00FFFFFF. The compare-and-set loop
 * gives concurrent callers distinct values.
 */
package com.pelvara.lib.account.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
	private static final AtomicInteger idCounter = new AtomicInteger(0x01);

	public static int generateViewId() {
		for (;;) {
			final int result = idCounter.get();

			// wrap around before reaching the reserved high id range
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1;

			// A failed compare-and-set means another thread took this id, so the loop retries with
			// the newer value.
			if (idCounter.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
}
