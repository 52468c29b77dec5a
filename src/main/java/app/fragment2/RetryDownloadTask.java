/*
 * Delayed retry posted by DownloadCallback that calls ensureVideoFile again with the same post and
 * share continuation.
 */
package app.fragment2;

class RetryDownloadTask implements Runnable {

	final DownloadCallback owner;

	RetryDownloadTask(DownloadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fragment.ensureVideoFile(owner.post, owner.callback);
	}
}
