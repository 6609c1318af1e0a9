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
        Cursor query = downloadManager.query(new DownloadManager.Query().setFilterById(updateDownloader.downloadId));
        int status = 16;
        long downloaded = 0L;
        long total = 0L;
        if (query != null) {
            if (query.moveToFirst()) {
                status = query.getInt(query.getColumnIndexOrThrow("status"));
                downloaded = query.getLong(query.getColumnIndexOrThrow("bytes_so_far"));
                total = query.getLong(query.getColumnIndexOrThrow("total_size"));
            }
            query.close();
        }
        // 8 is STATUS_SUCCESSFUL and 16 STATUS_FAILED: the downloader reports the outcome.
        if (status == 8 || status == 16) {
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
