package support;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.update.UpdateDownloader;

/** Kind 4 hears DownloadManager's DOWNLOAD_COMPLETE and has the downloader check its download. */
public final class CompletionReceiver extends BroadcastReceiver {
    public final int kind;
    public final UpdateDownloader downloader;

    public CompletionReceiver(int kind, UpdateDownloader downloader) {
        this.kind = kind;
        this.downloader = downloader;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        UpdateDownloader updateDownloader = this.downloader;
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // Other apps' downloads complete through the same broadcast.
        if (id < 0 || id != updateDownloader.downloadId) {
            return;
        }
        updateDownloader.cancelPoll();
        updateDownloader.checkDownloadStatus();
    }
}
