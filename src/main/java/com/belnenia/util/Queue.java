/*
 * Wraps an unbounded LinkedBlockingQueue as a first-in, first-out store of objects, with a null
 * check on add and a timed remove.
 */
package com.belnenia.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Queue {
	protected BlockingQueue queue;
	
	public Queue(){
		queue = new LinkedBlockingQueue();
	}
	
	/**
	 * Waits up to timeout milliseconds and returns null if nothing arrives; because add rejects
	 * null, a null result always means a timeout.
	 */
	public Object remove(long timeout) throws InterruptedException {
		return queue.poll(timeout, TimeUnit.MILLISECONDS);
	}
	
	public void add(Object item) {
		if(item == null){
			throw new NullPointerException();
		}
		
		queue.offer(item);
	}
	
	public void clear() {
		queue.clear();
	}
	
	protected void print(String msg){
	    System.out.println( Thread.currentThread( ).getName( ) + ": " + msg );
	}
}
