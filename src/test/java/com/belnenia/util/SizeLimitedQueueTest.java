package com.belnenia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeLimitedQueueTest {

	@Test(timeout = 5000)
	public void fullQueueDropsOldestAndRemovesInOrder() throws Exception {
		SizeLimitedQueue queue = new SizeLimitedQueue(2);
		queue.add("a");
		queue.add("b");
		queue.add("c");

		assertEquals(2, queue.size());
		assertEquals("b", queue.remove());
		assertEquals("c", queue.remove());
	}
}
