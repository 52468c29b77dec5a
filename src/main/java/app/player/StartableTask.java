/*
 * Contract for a task that callers can start and later cancel.
 */
package app.player;

public interface StartableTask {
	public void start();

	public void cancel();
}
