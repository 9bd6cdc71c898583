package com.dalvevan.beluga.analytics;

import android.util.Log;

final class TaskQueueThread extends Thread {

	private TaskQueue queue;

	public TaskQueueThread(TaskQueue queue) {
		super();
		this.queue = queue;
		setName("TaskQueue Thread");
		setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public final void run() {
		// startDelay is in milliseconds. An interrupt during the delay is logged and the loop
		// still begins.
		if (queue.startDelay != 0) {
			try {
				sleep(queue.startDelay);
			} catch (InterruptedException e) {
				Log.e("TaskQueue", e.getMessage());
			}
		}
		do {
			// Running is checked only between tasks. An interrupted take() or a task that throws is
			// logged and the loop returns here.
			if (!queue.running) {
				return;
			}
			try {
				queue.tasks.take().run();
			} catch (InterruptedException e) {
				Log.e("TaskQueue", e.getMessage());
			} catch (RuntimeException e) {
				Log.e("TaskQueue", "task failed", e);
			}
		} while (true);
	}
}
