package com.dalvevan.beluga.util.downloadhelper;

import android.content.Context;

import com.dalvevan.beluga.util.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads queued links into their files, one after another on a DownloadAsyncTask, and tells
 * each link's listener when its download has ended; an APK download ends in the install intent.
 * One instance serves the whole app.
 */
public class DownloadManager extends WebServiceClient {

	static final String LOG_TAG = DownloadManager.class.getSimpleName();

	/**
	 * the context of the first caller, used to save into the phone storage and to install APKs.
	 */
	static Context context;

	private static DownloadManager instance;

	/**
	 * links waiting for the download task.
	 */
	final List<DownloadTask> readyTaskList = Collections
			.synchronizedList(new ArrayList<DownloadTask>());

	/**
	 * links being downloaded.
	 */
	private final List<DownloadTask> activeTaskList = Collections
			.synchronizedList(new ArrayList<DownloadTask>());

	/**
	 * the app's own files folder; a file there is written through openFileOutput.
	 */
	final File phoneStorageDir;

	private DownloadAsyncTask downloadAsyncTask;

	/**
	 * Told about a download: only onDownloadComplete is called, once its file is written or the
	 * download has failed.
	 */
	public interface DownloadListener {

		void onDownloadBegin();

		void onDownloadComplete();

		void onDownloadTaskChange(DownloadTask task);
	}

	/**
	 * One link, the file it is saved to, its state (1 finished, 2 failed, 4 downloading) and its
	 * listener.
	 */
	public static class DownloadTask {

		final String link;

		final File saveFile;

		long mTotalBytes;

		long mCurBytes;

		private final boolean apkFile;

		private final DownloadListener listener;

		private int downloadState;

		DownloadTask(String link, boolean apkFile, File saveFile,
				DownloadListener listener) {

			this.link = link;
			this.apkFile = apkFile;
			this.saveFile = saveFile;
			this.listener = listener;
		}

		public String getDownloadLink() {

			return link;
		}

		public File getDownloadFile() {

			return saveFile;
		}

		public int getDownloadState() {

			return downloadState;
		}

		void setDownloadState(int downloadState) {

			this.downloadState = downloadState;
		}

		public boolean isApkFile() {

			return apkFile;
		}

		public DownloadListener getListener() {

			return listener;
		}
	}

	private DownloadManager(Context context) {

		super(null);

		DownloadManager.context = context;

		phoneStorageDir = context.getFilesDir();
	}

	public static synchronized DownloadManager getInstance(Context context) {

		if (null == instance) {

			instance = new DownloadManager(context);
		}

		return instance;
	}

	/**
	 * queues a link with no listener.
	 */
	public void appendDownloadLink(String link, boolean isApkFile,
			File saveFile, boolean showNotification) {

		appendDownloadLink(link, isApkFile, saveFile, showNotification, null);
	}

	/**
	 * Queues a link to be saved to saveFile; startDownloadService() starts the queue. No download
	 * notification is shown: showNotification is false at every caller.
	 */
	public void appendDownloadLink(String link, boolean isApkFile,
			File saveFile, boolean showNotification, DownloadListener listener) {

		LogHelper.d(LOG_TAG, "append download link : " + link);

		readyTaskList.add(new DownloadTask(link, isApkFile, saveFile, listener));
	}

	/**
	 * starts the download task unless one is already running.
	 */
	public synchronized void startDownloadService() {

		if (null == downloadAsyncTask) {

			downloadAsyncTask = new DownloadAsyncTask(this);
			downloadAsyncTask.execute();
		}
	}

	/**
	 * Called with null when the download task has ended; links queued while it was ending start a
	 * new one.
	 */
	synchronized void setDownloadAsyncTask(DownloadAsyncTask task) {

		downloadAsyncTask = task;

		if (null == task && !readyTaskList.isEmpty()) {

			startDownloadService();
		}
	}

	/**
	 * moves the first ready link to the active ones.
	 */
	synchronized DownloadTask pushActiveTaskFromReadyTaskList() {

		DownloadTask task = readyTaskList.remove(0);

		activeTaskList.add(task);

		return task;
	}

	void removeFromActiveTasksAndUpdateNotification(DownloadTask task) {

		activeTaskList.remove(task);
	}

	/**
	 * records the task's progress in the log.
	 */
	void saveTaskInfoToDatabase(DownloadTask task) {

		LogHelper.d(LOG_TAG, "task " + task.link + " state "
				+ task.getDownloadState() + " : " + task.mCurBytes + " / "
				+ task.mTotalBytes);
	}
}
