/*
 * Unbounded FIFO of Runnables drained one at a time by a single low-priority TaskQueueThread,
 * which sleeps startDelay ms before taking its first task.
 */
package com.dalvevan.beluga.analytics;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue {

	volatile boolean running;
	BlockingQueue<Runnable> tasks;
	int startDelay;
	private Thread worker;

	public TaskQueue(int startDelay) {
		running = false;
		tasks = new LinkedBlockingQueue<Runnable>();
		this.startDelay = startDelay;
	}

	public void put(Runnable r) {
		if (!tasks.offer(r)) {
			Log.e("TaskQueue", "Enqueue task failed");
		}
	}

	/**
	 * Does nothing while a worker exists; after stop() has cleared worker, a fresh thread is
	 * created.
	 */
	public synchronized void start() {
		if (worker == null) {
			running = true;
			worker = new TaskQueueThread(this);
			worker.start();
		}
	}

	public synchronized void stop() {
		// Cleared before the interrupt so the worker returns at its next check; tasks already
		// queued stay in tasks.
		running = false;
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}
}
