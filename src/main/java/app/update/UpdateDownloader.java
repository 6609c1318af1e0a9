/*
 * Tracks a system DownloadManager download of an update APK and reports the outcome to a listener
 * as update states. register() hooks a receiver for the download-complete broadcast once.
 * checkDownloadStatus() queries the download by id and checks the file, verifying a SHA-256
 * checksum when the version info has one, then sends Downloaded or UpdateError. A main-looper
 * handler holds an optional poll task that cancelPoll() removes.
 */
package app.update;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import support.CompletionReceiver;

import app.remote.ApiClient;

import app.sync.model.AppVersionResponse;

import app.tasks.PollTask;

import text.Formatter;

import compat.ReceiverCompat;

import hex.HexByteFormatter;

import app.activation.ChannelActionCallback;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateDownloader {
    public final ApiClient apiClient;
    public final NativeHomeActivity activity;
    public AppVersionResponse info;
    public File apkFile;
    /**
     * Guards checkDownloadStatus against re-entry; it is set before the query and cleared only on
     * the no-row path.
     */
    public boolean downloading;
    /**
     * -1 marks that no download id has been recorded yet.
     */
    public long downloadId = -1;
    public final CompletionReceiver receiver;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PollTask pollTask;
    public ChannelActionCallback listener;
    public boolean receiverRegistered;

    public UpdateDownloader(NativeHomeActivity activity, ApiClient apiClient) {
        Intrinsics.checkNotNullParameter(apiClient, "apiClient");
        this.activity = activity;
        this.apiClient = apiClient;
        this.receiver = new CompletionReceiver(4, this);
    }

    /**
     * Works with no poll scheduled: removes a pending poll from the handler, if any, and drops the
     * reference either way.
     */
    public final void cancelPoll() {
        PollTask runnable = this.pollTask;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        this.pollTask = null;
    }

    public final void checkDownloadStatus() {
        boolean verified = false;
        Object systemService;
        File file;
        ChannelActionCallback callback;
        // A second call while a check is marked in progress returns without doing anything.
        if (this.downloading) {
            return;
        }
        this.downloading = true;
        DownloadManager downloadManager = null;
        systemService = this.activity.getSystemService("download");
        if (systemService instanceof DownloadManager) {
            downloadManager = (DownloadManager) systemService;
        }
        if (downloadManager == null) {
            return;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(this.downloadId));
        // Only the first row is read; the cursor is closed right after status and reason are
        // copied out.
        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            int reasonColumn = cursor.getColumnIndex("reason");
            int reason = reasonColumn >= 0 ? cursor.getInt(reasonColumn) : -1;
            cursor.close();
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                file = this.apkFile;
                // A successful status is not enough: the file must exist and be non-empty,
                // otherwise a not-found error is sent.
                if (file != null && file.exists() && file.length() > 0) {
                    AppVersionResponse versionInfo = this.info;
                    String expectedHash = versionInfo != null ? versionInfo.downloadChecksumSha256 : null;
                    // Verification runs only when a non-blank checksum was supplied; with none,
                    // the file is reported as Downloaded unchecked.
                    if (expectedHash != null && !StringsKt.isBlank(expectedHash)) {
                        try {
                            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                            FileInputStream fileInputStream = new FileInputStream(file);
                            try {
                                // Reads the file in 8 KiB chunks, feeding each chunk to the digest
                                // until read returns zero or -1 at end of stream.
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int read = fileInputStream.read(buffer);
                                    if (read <= 0) {
                                        break;
                                    }
                                    sha256.update(buffer, 0, read);
                                }
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(fileInputStream, th);
                                throw th;
                            }
                            CloseableKt.closeFinally(fileInputStream, null);
                            byte[] digest = sha256.digest();
                            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                            // Digest bytes are joined through the byte formatter with no separator
                            // or truncation, then compared to the expected checksum ignoring case.
                            verified = StringsKt.equals(ArraysKt.joinToString(digest, "", "", "", -1, "...", new HexByteFormatter(10)), expectedHash, true);
                        } catch (Exception unused) {
                        }
                        // verified stays false on any hashing exception, so read errors are
                        // handled like a checksum mismatch: the file is deleted, an integrity
                        // error is sent, and apkFile and info are cleared.
                        if (!verified) {
                            file.delete();
                            callback = this.listener;
                            if (callback != null) {
                                callback.invoke(new UpdateError("Verificacao de integridade falhou. Tente novamente."));
                            }
                            this.apkFile = null;
                            this.info = null;
                            return;
                        }
                    }
                    callback = this.listener;
                    if (callback != null) {
                        callback.invoke(new Downloaded(file));
                        return;
                    }
                    return;
                }
                callback = this.listener;
                if (callback != null) {
                    callback.invoke(new UpdateError("Arquivo de atualizacao nao encontrado."));
                    return;
                }
                return;
            } else if (status == DownloadManager.STATUS_FAILED) {
                // On failure the partial file is deleted and apkFile is cleared; the error text
                // embeds the DownloadManager reason code, or -1 if no reason column exists.
                file = this.apkFile;
                if (file != null) {
                    file.delete();
                }
                this.apkFile = null;
                callback = this.listener;
                if (callback != null) {
                    callback.invoke(new UpdateError(Formatter.surround(reason, "Falha no download (codigo ", "). Verifique sua conexao.")));
                    return;
                }
                return;
            } else {
                // Any other status, such as pending or running, returns without a callback.
                return;
            }
        }
        // Reached when the query yields no cursor or no rows: the in-progress flag is reset and a
        // query-failure error is reported.
        if (cursor != null) {
            cursor.close();
        }
        this.downloading = false;
        ChannelActionCallback failureCallback = this.listener;
        if (failureCallback != null) {
            failureCallback.invoke(new UpdateError("Falha ao consultar status do download."));
        }
    }

    /**
     * Registers the completion receiver at most once; on API 33 (TIRAMISU) and newer it goes
     * through the compat helper, while older versions use registerReceiver directly.
     */
    public final void register() {
        if (this.receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.register(this.activity, this.receiver, intentFilter);
        } else {
            this.activity.registerReceiver(this.receiver, intentFilter);
        }
        this.receiverRegistered = true;
    }
}
