/*
 * One process-wide queue whose head task is the running one. start launches the head only when
 * running is false, and each task must call onTaskFinished when done so the head is removed and
 * the next launched. clear empties the queue for every caller at once.
 */
package app.sync;

import java.util.ArrayList;

// Runs the queued tasks one after another, starting the next when the current one finishes.
public class TaskQueue {
	private static TaskQueue manager = new TaskQueue();
	private boolean running;
	private ArrayList<ThreadTask> tasks;
	private int sequence;
	
	private int nextId() {
		sequence++;
		return sequence;
	}
	
	private TaskQueue() {
		// Starts at -1 so the first id handed out is 0.
		sequence = -1;
		tasks = new ArrayList<ThreadTask>();
	}

	public static TaskQueue getInstance() {
		return manager;
	}
	
	public synchronized void enqueue(ThreadTask task) {
		task.onEnqueued(nextId());
		tasks.add(task);
	}
	
	public boolean onTaskFinished() {
		if (tasks.isEmpty()) {
			running = false;
			return true;
		}
		
		tasks.remove(0);
		if (tasks.isEmpty()) {
			running = false;
			return true;
		}
		
		runNext();
		return false;
	}
	
	public void clear() {
		tasks.clear();
		running = false;
	}
	
	public void start() {
		if(tasks == null || tasks.isEmpty()) return;
		if(!running) {
			running = true;
			ThreadTask task = tasks.get(0);
			task.start();
		}
	}
	
	public void runNext() {
		if(tasks == null || tasks.isEmpty()) return;
		running = true;
		ThreadTask task = tasks.get(0);
		task.start();
	}
}
