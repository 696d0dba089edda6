/*
 * Checks the drop-oldest limit of SizeLimitedQueue and Queue.remove with a timeout.
 */
package com.belnenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QueueTest {

	@Test(timeout = 5000)
	public void fullQueueDropsOldestAndRemovesInOrder() throws Exception {
		SizeLimitedQueue queue = new SizeLimitedQueue(2);
		queue.add("a");
		queue.add("b");
		// With capacity 2, adding c drops a, which leaves b and then c.
		queue.add("c");

		assertEquals(2, queue.size());
		assertEquals("b", queue.remove());
		assertEquals("c", queue.remove());
	}

	@Test(timeout = 5000)
	public void removeWithTimeoutReturnsNullWhenNothingArrives() throws Exception {
		Queue queue = new Queue();
		// After 50 ms with nothing added, remove returns null instead of blocking.
		assertNull(queue.remove(50));
		queue.add("a");
		assertEquals("a", queue.remove(50));
	}
}
