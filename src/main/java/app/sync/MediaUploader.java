/*
 * Uploads a batch of files one at a time through the shared TaskQueue, turning each file into a
 * Thread wrapped in a ThreadTask; the queue starts only its head. After a successful upload the
 * thread calls onTaskFinished, which drops that task and starts the next, then posts progress, or
 * success once the queue is empty. A failed upload clears the queue and posts an error.
 * uploadFiles(url, files, autoClear) reports server paths to a UrlUploadCallback, while
 * uploadMediaFiles rewrites each MediaResource in place for an UploadCallback; uploadFiles(paths)
 * and setListener feed that second path.
 */
package app.sync;

import android.os.Handler;

import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.MediaResource;
import com.calnonia.util.FileUtil;
import com.calnonia.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class MediaUploader {
	private UrlUploadCallback stringCallback;
	private UploadCallback mediaCallback;
	/**
	 * When true, a callback is dropped after its batch ends in success or error, so a new batch
	 * needs a new registration; only the three-argument uploadFiles changes it.
	 */
	private boolean autoClear = true;

	/**
	 * Server paths from uploadFiles, in queue order; cleared at the start of each batch and handed
	 * to onSuccess as this same list.
	 */
	private ArrayList<String> uploadedPaths;
	private Handler handler;

	private void notifyError() {
		handler.post(new Runnable() {
			public void run() {
				if(stringCallback != null) stringCallback.onError();
				if(autoClear) stringCallback = null;
			}
		});
	}

	private void notifySuccess(final ArrayList<String> paths) {
		handler.post(new Runnable() {
			public void run() {
				if(stringCallback != null) stringCallback.onSuccess(paths);
				if(autoClear) stringCallback = null;
			}
		});
	}

	private void notifyProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (stringCallback != null) stringCallback.onProgress();
			}
		});
	}

	public void setStringCallback(UrlUploadCallback callback) {
		stringCallback = callback;
	}

	public void setMediaCallback(UploadCallback callback) {
		mediaCallback = callback;
	}

	/**
	 * Does nothing for a null or empty list. Each file's thread is enqueued unstarted, and the
	 * queue launches the threads in order.
	 */
	public void uploadMediaFiles(final String url, final String smallUrl, final ArrayList<MediaResource> mediaFiles) {
		if(mediaFiles != null && mediaFiles.size() > 0) {
			final int uploadNumber = mediaFiles.size();
			uploadedPaths.clear();
			for (int idx = 0; idx < mediaFiles.size(); idx++) {
				String uploadPath = mediaFiles.get(idx).getFilePath().replace("file://", "");
				boolean isLocalFile = FileUtil.isLocalFile(uploadPath, null);
				// Paths that FileUtil.isLocalFile accepts go to url via uploadLocalFile; the rest
				// go to smallUrl via uploadFile.
				final String surl = isLocalFile ? url : smallUrl;
				final int mediaIndex = idx;
				// 设置上传任务
				Thread thread = new Thread() {
					public void run() {
						boolean uploaded = false;
						try {
							String response;
							if (isLocalFile) {
								response = HttpClient.uploadLocalFile(surl, uploadPath, null);
							} else {
								response = HttpClient.uploadFile(surl, uploadPath, null);
							}
							// The reply must be JSON with a true "ok" and a "data.filePath"; any
							// exception, such as a reply that is not JSON, counts as a failed
							// upload.
							JSONObject resultJson = new JSONObject(response);
							boolean isOk = resultJson.optBoolean("ok");
							String msg = resultJson.optString("msg");
							if (isOk) {
								String filePath = JsonUtil.getValue(resultJson.optJSONObject("data"), "filePath", String.class);
								// The server path replaces the local one in the caller's own
								// MediaResource, so onSuccess gets the same list with every path
								// rewritten.
								mediaFiles.get(mediaIndex).setFilePath(filePath);
								ToastUtil.debug("上传队列", "上传完成 -- " + filePath);
								uploaded = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (!uploaded) {
							// 停止当前任务的后续上传
							TaskQueue.getInstance().clear();
							handler.post(new Runnable() {
								public void run() {
									if (mediaCallback != null) mediaCallback.onError();
									if (autoClear) mediaCallback = null;
								}
							});
							return;
						}

						// onTaskFinished removes this task and starts the next. With three files,
						// the first two end in progress, and the third, leaving the queue empty,
						// ends in success.
						boolean finished = TaskQueue.getInstance().onTaskFinished();
						if (finished) {// 完成
							handler.post(new Runnable() {
								public void run() {
									if (mediaCallback != null) mediaCallback.onSuccess(mediaFiles);
									if (autoClear) mediaCallback = null;
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (mediaCallback != null) mediaCallback.onProgress();
								}
							});
						}
					}
				};
				// 将同步任务添加到任务队列
				ThreadTask task = new ThreadTask();
				task.setThread(thread);
				TaskQueue.getInstance().enqueue(task);
			}
			// If the queue is already running, start does nothing and this batch runs after the
			// tasks ahead of it.
			TaskQueue.getInstance().start();
		}
	}
	
	/**
	 * files must not be null, as its size is read at once; the autoClear set here also governs the
	 * media callback.
	 */
	public void uploadFiles(final String url, ArrayList<String> files, final boolean autoClear) {
		this.autoClear = autoClear;
		final int uploadNumber = files.size();
		uploadedPaths.clear();
		for (int idx = 0; idx < files.size(); idx++) {
			String uploadPath = files.get(idx).replace("file://", "");
			// 设置上传任务
			Thread thread = new Thread() {
				public void run() {
					boolean uploaded = false;
					try {
						String result = HttpClient.uploadFile(url, uploadPath, null);
						JSONObject resultJson = new JSONObject(result);
						boolean isOk = resultJson.optBoolean("ok");
						String msg = resultJson.optString("msg");
						if (isOk) {
							String filePath = JsonUtil.getValue(resultJson.optJSONObject("data"), "filePath", String.class);
							// 已完成上传
							uploadedPaths.add(filePath);
							ToastUtil.debug("上传队列", "上传完成 -- " + filePath);
							uploaded = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(!uploaded) {
						// 停止当前任务的后续上传
						TaskQueue.getInstance().clear();
						notifyError();
						return;
					}

					boolean finished = TaskQueue.getInstance().onTaskFinished();
					if(finished) {// 完成
						notifySuccess(uploadedPaths);
					} else {
						notifyProgress();
					}
				}
			};
			// 将同步任务添加到任务队列
			ThreadTask task = new ThreadTask();
			task.setThread(thread);
			TaskQueue.getInstance().enqueue(task);
		}
		TaskQueue.getInstance().start();
	}
	
	/** Upload steps of a file set, by server path; onError, onFailure and onCancel are spellings of one step, as are onProgress and onComplete. */
	public interface UrlUploadCallback {
		/**
		 * Overriding only onCancel catches all three, since each default forwards one step down;
		 * overriding onFailure stops onError from reaching onCancel.
		 */
		public default void onError() {
			onFailure();
		}
		public default void onFailure() {
			onCancel();
		}
		public default void onCancel() {
		}
		public default void onProgress() {
			onComplete();
		}
		public default void onComplete() {
		}
		public void onSuccess(ArrayList<String> uploadPaths);
	}

	/** Upload steps of a media set; onError and onFailure, onProgress and onStart, are spellings of one step. */
	public interface UploadCallback {
		public default void onError() {
			onFailure();
		}
		public default void onFailure() {
		}
		public default void onProgress() {
		}
		public default void onStart() {
		}
		public void onSuccess(ArrayList<MediaResource> items);
	}

	/**
	 * Result of uploadFiles(paths): the uploaded files with their server paths (onSuccess, passed
	 * on to onAllUploaded), or onFailed. onNextFile follows each file but the last.
	 */
	public interface UploadListener {
		public default void onFailed() {
		}
		public default void onCanceled() {
		}
		public default void onNextFile() {
		}
		public default void onSuccess(ArrayList<MediaResource> files) {
			onAllUploaded(files);
		}
		public default void onAllUploaded(ArrayList<MediaResource> files) {
		}
	}

	/** UploadCallback under the name the background uploads use. */
	public interface MediaCallback extends UploadCallback {
	}
	
	public MediaUploader(android.content.Context context) {
		this();
	}

	/**
	 * The overload is chosen by argument type: an UploadCallback, MediaCallback included, goes to
	 * mediaCallback, not stringCallback.
	 */
	public void setStringCallback(UploadCallback callback) {
		setMediaCallback(callback);
	}

	/**
	 * Replaces any media callback with an adapter. onError reaches listener.onFailed through the
	 * default onFailure, onProgress becomes onNextFile, and onSuccess goes to the listener's
	 * onSuccess.
	 */
	public void setListener(final UploadListener listener) {
		setMediaCallback(new UploadCallback() {
			@Override
			public void onFailure() {
				if (listener != null) listener.onFailed();
			}

			@Override
			public void onProgress() {
				if (listener != null) listener.onNextFile();
			}

			@Override
			public void onSuccess(ArrayList<MediaResource> items) {
				if (listener != null) listener.onSuccess(items);
			}
		});
	}

	/**
	 * Uploads local files (voice, pictures, videos, other files) to the file server; the kind is
	 * taken from each name's extension. Results go to the listener set with setListener.
	 */
	public void uploadFiles(ArrayList<String> paths) {
		ArrayList<MediaResource> resources = new ArrayList<MediaResource>();
		// Each path overwrites uploadType, so the last file's kind picks the URL for the whole
		// batch: for x.mp3 then y.mp4 it ends as 4. Null paths leave it at 1 and upload nothing.
		int uploadType = 1;
		if (paths != null) {
			for (String path : paths) {
				String local = path.replace("file://", "");
				String ext = com.calnonia.util.StringUtil.getFileType(local);
				int fileType;
				if (ext.equals("amr") || ext.equals("mp3") || ext.equals("aac") || ext.equals("m4a") || ext.equals("wav")) {
					fileType = 3;
					uploadType = 3;
				} else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("mov")) {
					fileType = 5;
					uploadType = 4;
				} else if (com.calnonia.util.StringUtil.isImagePath(local)) {
					fileType = ext.equals("gif") ? 2 : 1;
					uploadType = fileType;
				} else {
					fileType = 9;
					uploadType = 0;
				}
				MediaResource resource = new MediaResource();
				resource.setFilePath(local);
				resource.setFileType(fileType);
				resource.setFileSize(new java.io.File(local).length());
				resources.add(resource);
			}
		}
		String url = com.calnonia.util.ImageUrlUtil.buildUploadPath(1, uploadType, 1);
		uploadMediaFiles(url, url, resources);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be built on a thread that
	 * has one, such as the main thread.
	 */
	public MediaUploader() {
		uploadedPaths = new ArrayList<String>();
		handler = new Handler();
	}
}
