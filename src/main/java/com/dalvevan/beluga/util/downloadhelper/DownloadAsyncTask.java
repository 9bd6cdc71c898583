/*
 * Runs queued downloads one after another on the AsyncTask background thread, and keeps going
 * until the manager's ready list is empty. For each task it marks the task as downloading and
 * streams the HTTP entity into the save file in 100 KB reads, saving progress to the database from
 * time to time. It then sets the finished or failed state and publishes the task. Each published
 * task reaches onProgressUpdate on the UI thread, which installs a finished APK, removes the task
 * from the active set and calls its listener. When the queue is drained, onPostExecute detaches
 * this task from the manager.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.LogHelper;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;

// Download states used here: 1 = finished, 2 = failed, 4 = downloading.
final class DownloadAsyncTask extends AsyncTask {
	
	/**
	 * Supplies the ready list, database persistence and notification updates, and is shared by the
	 * background loop and the UI-thread callbacks.
	 */
	private DownloadManager manager;
	
	DownloadAsyncTask(DownloadManager downloadManager){
		manager = downloadManager;
	}
	//doNothing
    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object... nothing) {
        return downloadPendingTasks();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread once downloadPendingTasks has emptied the ready list, and clears
        // the manager's reference to this task.
        manager.setDownloadAsyncTask(null);
    }

    @Override
    protected final void onProgressUpdate(Object... items) {
    	// Every publishProgress call in this class passes a one-element DownloadTask[], so this
    	// cast and index 0 hold.
    	DownloadManager.DownloadTask downloadTask = ((DownloadManager.DownloadTask[]) items)[0];
        int newState = downloadTask.getDownloadState();
        LogHelper.d(DownloadManager.LOG_TAG, "download state=" + downloadTask.getDownloadState() + " ;Update Complete Notification");
        if (newState == 1) {
            if (downloadTask.isApkFile()) {
                ApkUtil.installApk(DownloadManager.context, downloadTask.getDownloadFile());
            }
            manager.removeFromActiveTasksAndUpdateNotification(downloadTask);
        } else if (newState == 2) {
        	manager.removeFromActiveTasksAndUpdateNotification(downloadTask);
        }
        // The listener is called for both finished and failed tasks, after the active-task cleanup
        // above has run.
        if(downloadTask.getListener() != null) {
        	LogHelper.d(DownloadManager.LOG_TAG, "listener is not null.");
        	downloadTask.getListener().onDownloadComplete();
        }else {
        	LogHelper.d(DownloadManager.LOG_TAG, "listener is  null.");
        }
        
    }

    
    private Void downloadPendingTasks() {
        // Each pass moves one task from the ready list into the active set. Because the emptiness
        // check repeats on every pass, tasks queued during a download are also processed.
        while (!manager.readyTaskList.isEmpty()) {
            DownloadManager.DownloadTask currentTask = manager.pushActiveTaskFromReadyTaskList();
            // The task is marked downloading and saved before any network work, so the stored
            // state shows that an attempt has started.
            currentTask.setDownloadState(4);
            manager.saveTaskInfoToDatabase(currentTask);
            
            LogHelper.d(DownloadManager.LOG_TAG, "Link = " + currentTask.link + ";saveTo = " + currentTask.saveFile);
            // Clears any file left at the target path before the new download begins.
            if ((currentTask.saveFile != null) && currentTask.saveFile.exists()) {
                currentTask.saveFile.delete();
            }
            HttpEntity entity = manager.getUrl(currentTask.getDownloadLink());
            LogHelper.d(DownloadManager.LOG_TAG, "http entity is null:"+(entity==null));
            byte buf[] = new byte[1024 * 100];
            FileOutputStream fos = null;
            InputStream iStream = null;
            long lastcb = 0;
            try {
            if (entity != null) {
                    long entityCL = entity.getContentLength();
                    // When the server sends no length this is -1, so the equality check below
                    // never matches and saves happen only by the byte threshold.
                    currentTask.mTotalBytes = entityCL;
                    iStream = DownloadManager.decodeEntityAsStream(entity);
                    // A file whose parent is the phone storage directory is opened through
                    // Context.openFileOutput by bare name in world-readable mode. A file with any
                    // other parent directory is opened directly.
                    if (currentTask.saveFile.getParent().equals(manager.phoneStorageDir.getAbsolutePath())){
                    	LogHelper.d(DownloadManager.LOG_TAG, "read apk from phone storage");
                    	fos = DownloadManager.context
                              .openFileOutput(currentTask.saveFile.getName(), Context.MODE_WORLD_READABLE);
                    }else {
                    	LogHelper.d(DownloadManager.LOG_TAG, "read apk from sd card");
                    	fos = new FileOutputStream(currentTask.saveFile);
                    }
                    int ct = 0;
                    while ((ct = iStream.read(buf, 0, buf.length)) != -1) {
                        fos.write(buf, 0, ct);
                        currentTask.setDownloadState(4);
                        currentTask.mCurBytes += ct;
                        // Progress is saved only when more than 102400 bytes have arrived since
                        // the last save, or when the count equals the total. With full 102400-byte
                        // reads: after the first read mCurBytes is 102400, which is not greater
                        // than the threshold, so nothing is saved unless that is the total; after
                        // the second read, 204800 minus 0 exceeds it and is saved.
                        if (((currentTask.mCurBytes - lastcb) > (1024 * 100))
                                || (currentTask.mCurBytes == currentTask.mTotalBytes)) {
                            lastcb = currentTask.mCurBytes;
                            manager.saveTaskInfoToDatabase(currentTask);
                        }
                    }
                    fos.close();
                    iStream.close();
                    currentTask.setDownloadState(1);
                    publishProgress(new DownloadManager.DownloadTask[] {currentTask});
                    // Skips the failure tail below; without this, a completed download would be
                    // marked failed and its file deleted.
                    continue;
                } 
            } catch (Exception e) {
                // Any exception during decoding or writing closes whichever streams were opened,
                // deletes the partial file and reports the task as failed.
                e.printStackTrace();
                try {
                    if (fos != null) fos.close();
                    if (iStream != null) iStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                currentTask.getDownloadFile().delete();
                currentTask.setDownloadState(2);
                publishProgress(new DownloadManager.DownloadTask[] {currentTask});
                continue;
            }
            // Reached only when getUrl returned no entity, and the task is reported as failed.
            currentTask.setDownloadState(2);
            currentTask.getDownloadFile().delete();
            publishProgress(new DownloadManager.DownloadTask[] {currentTask});
        }
        return null;
    }

}
