/*
 * Delayed retry posted by UploadCallback that calls resendPostUpload again with the fragment's
 * current chatId and the callback's feed id and file path.
 */
package app.fragment2;

class RetryUploadTask implements Runnable {

	final UploadCallback owner;

	RetryUploadTask(UploadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fragment.resendPostUpload(owner.fragment.chatId, owner.feedId,
				owner.filePath);
	}
}
