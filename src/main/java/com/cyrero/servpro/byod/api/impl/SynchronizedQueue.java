/*
 * Blocking FIFO queue built on the object's monitor: enqueue wakes waiting readers, and dequeue
 * waits while the queue is running and empty. stop discards pending items and ends all waiting for
 * good, after which dequeue returns at once and gives null when the queue is empty.
 */
package com.cyrero.servpro.byod.api.impl;

import java.util.LinkedList;
import java.util.Queue;

public class SynchronizedQueue<T>  {
    private Queue<T> queue = new LinkedList<T>();
    private boolean running = true;

    public synchronized T dequeue() {
        
    	T msg = null;
    	
        while (running && queue.isEmpty()) {
        	
            try {
            	
                wait();
                
            } 
            catch (InterruptedException e) {
                return msg;
            }
        }
        
        msg = queue.poll();
        
        return msg;
    }

    public synchronized void enqueue(T msg) {
        queue.add(msg);
        notifyAll();
    }

    public synchronized void stop() {
    	
    	running = false;
    	queue.clear();
        notifyAll();    
    }
}
