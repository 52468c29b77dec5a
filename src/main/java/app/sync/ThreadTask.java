/*
 * Holds a Thread for TaskQueue to start; with no thread set, start does nothing.
 */
package app.sync;

public class ThreadTask {
	Thread thread;

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public void start() {
		if(thread != null) {
			thread.start();
		}
	}

	public void onEnqueued(int id) {
	}
}
