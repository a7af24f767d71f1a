/*
 * Runs DateFormatter.parseIso8601 on four pool threads at once, each parsing its own date 2000
 * times. Parser state shared between threads would show up as a wrong time on some thread.
 */
package com.belravel.common.android.util;

import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class DateFormatterTest {
	/** Loaders parse their feeds' dates on threads of their own at once; each must get its own date. */
	@Test
	public void datesParsedAtOnceOnSeveralThreadsStayTheirOwn() throws Exception {
		ExecutorService loaders = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (int t = 1; t <= 4; t++) {
			// Each thread's string varies in month, day, hour and minute by t. A single-digit t
			// keeps every field two digits long.
			final String date = "2026-0" + t + "-1" + t + "T0" + t + ":0" + t + ":00Z";
			// The expected value comes from java.time, independently of DateFormatter.
			final long expected = Instant.parse(date).toEpochMilli();
			results.add(loaders.submit(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					for (int i = 0; i < 2000; i++)
						if (DateFormatter.parseIso8601(date).getTime() != expected) return false;
					return true;
				}
			}));
		}
		for (Future<Boolean> result : results)
			assertTrue(result.get());
		loaders.shutdown();
	}
}
