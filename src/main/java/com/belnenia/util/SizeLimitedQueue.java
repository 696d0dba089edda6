/*
 * Keeps at most maxSize items in an ArrayBlockingQueue, so when the queue is full a new item
 * displaces the oldest instead of being refused. maxSize must be at least 1, or the
 * ArrayBlockingQueue constructor throws.
 */
package com.belnenia.util;

import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SizeLimitedQueue extends SimpleBlockingQueue {
	private static Logger logger = LoggerFactory.getLogger(SizeLimitedQueue.class);
	
	private int maxSize;

	public SizeLimitedQueue(int maxSize) {
		this.maxSize = maxSize;
		
		queue = new ArrayBlockingQueue(this.maxSize);
	}

	@Override
	public void add(Object item) {
		if (item == null) {
			throw new NullPointerException();
		}

		// when full, drop the oldest item to make room for the new one
		if(!queue.offer(item)) {
			try {
				queue.remove();

				logger.warn("Queued size reach max({}) and therefore oldest message will drop", maxSize);
			} catch(NoSuchElementException e) {
			}
			// Retries by recursion. With maxSize 3 holding A, B and C, adding D removes A, and the
			// retry stores D, giving B, C, D. If another thread refills the freed slot first, the
			// retry evicts again, and a queue found empty by remove simply retries.
			add(item);
		}
	}
}
