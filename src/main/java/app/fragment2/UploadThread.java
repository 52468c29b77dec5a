/*
 * Background thread that downloads the given URL into the fragment's savePath. It posts the
 * downloadFile result to the fragment's handler as message 10001. Exceptions are only printed, so
 * a failed download sends no message.
 */
package app.fragment2;

import android.os.Message;

import com.calnonia.util.FileUtil;

class UploadThread extends Thread {

	final UploadCallback owner;

	final String fullPath;

	UploadThread(UploadCallback owner, String fullPath) {
		this.owner = owner;
		this.fullPath = fullPath;
	}

	@Override
	public void run() {
		try {
			int p = FileUtil.downloadFile(fullPath, owner.fragment.savePath);
			Message message = new Message();
			message.what = 10001;
			message.obj = p;
			owner.fragment.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
