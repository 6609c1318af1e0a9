package app.tasks;

import android.app.DownloadManager;
import android.database.Cursor;

import app.activation.ChannelActionCallback;
import app.update.UpdateDownloader;
import app.update.UpdateProgress;

/**
 * Kind 16 polls the queued update download: while it runs, the listener hears its progress and
 * the poll is posted again; once it has succeeded or failed (or is gone), the downloader checks it.
 */
public final class PollTask implements Runnable {
    public final int kind;
    public final UpdateDownloader downloader;

    public PollTask(int kind, UpdateDownloader downloader) {
        this.kind = kind;
        this.downloader = downloader;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UpdateDownloader updateDownloader = this.downloader;
        Object systemService = updateDownloader.activity.getSystemService("download");
        DownloadManager downloadManager = systemService instanceof DownloadManager ? (DownloadManager) systemService : null;
        if (downloadManager == null || updateDownloader.downloadId < 0) {
            return;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(updateDownloader.downloadId));
        int status = DownloadManager.STATUS_FAILED;
        long downloaded = 0L;
        long total = 0L;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                downloaded = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
                total = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
            }
            cursor.close();
        }
        // Once it has succeeded or failed, the downloader reports the outcome.
        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
            updateDownloader.pollTask = null;
            updateDownloader.checkDownloadStatus();
            return;
        }
        ChannelActionCallback listener = updateDownloader.listener;
        if (listener != null) {
            listener.invoke(new UpdateProgress(total > 0 ? (int) ((downloaded * 100) / total) : 0, downloaded, total > 0 ? total : 0L));
        }
        updateDownloader.handler.postDelayed(this, 1000L);
    }
}
