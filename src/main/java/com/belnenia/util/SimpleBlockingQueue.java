package com.belnenia.util;

/**
 * A Queue whose remove() waits until an item arrives.
 */
public class SimpleBlockingQueue extends Queue {

	public Object remove() throws InterruptedException {
		return queue.take();
	}
	
	public int size() {
		return queue.size();
	}
}
