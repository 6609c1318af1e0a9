package shell;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.CatalogResponse;
import app.sync.model.HandshakeResponse;

import java.lang.ref.WeakReference;

import kotlin.text.StringsKt;

/**
 * Applies, on the UI thread, a catalog check that SyncTask ran for the activation screen.
 * Kind 1: the first check of startActivationPolling (extra: the activity's WeakReference).
 * Kind 2: the check after a direct handshake (extra: that HandshakeResponse).
 */
public final class ResultTask implements Runnable {
    public final ApiResult result;
    public final NativeShellActivity activity;
    public final String deviceId;
    public final Object extra;
    public final int kind;

    public ResultTask(ApiResult result, NativeShellActivity activity, String deviceId, Object extra, int kind) {
        this.result = result;
        this.activity = activity;
        this.deviceId = deviceId;
        this.extra = extra;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ApiResult result = this.result;
        NativeShellActivity activity = this.activity;
        String deviceId = this.deviceId;
        // A success means the device is activated: home opens when it has playlists, otherwise
        // the screen waits for one while polling goes on.
        if (result instanceof ApiSuccess) {
            if (this.kind == 1 && !activity.pollingActive) {
                return;
            }
            boolean empty = ((CatalogResponse) ((ApiSuccess) result).data).playlists.isEmpty();
            activity.clearCountdown();
            activity.codeView.setText("ATIVADO");
            activity.clearQrCode();
            activity.statusView.setText(!empty ? "Cat\u00e1logo liberado" : "Dispositivo aguardando playlist...");
            if (!empty) {
                activity.openHome(deviceId);
            } else if (this.kind == 1) {
                NativeShellActivity.scheduleRetry(activity, (WeakReference<NativeShellActivity>) this.extra, deviceId);
            } else {
                activity.startActivationPolling(deviceId);
            }
            return;
        }
        switch (this.kind) {
            case 1:
                // Not activated yet: the poll goes on every 5 s while polling is active.
                NativeShellActivity.scheduleRetry(activity, (WeakReference<NativeShellActivity>) this.extra, deviceId);
                return;
            default: {
                // Not activated yet: the handshake's code, QR code and countdown show, and polling
                // starts with its device id.
                HandshakeResponse handshake = (HandshakeResponse) this.extra;
                activity.codeView.setText(handshake.activationCode);
                activity.statusView.setText("Ativa\u00e7\u00e3o pendente");
                activity.activationContextToken = handshake.activationContextToken;
                if (!StringsKt.isBlank(activity.activationContextToken)) {
                    activity.loadQrCode(activity.activationContextToken);
                } else {
                    activity.clearQrCode();
                }
                activity.scheduleExpiryFromHandshake(handshake);
                activity.startActivationPolling(deviceId);
                return;
            }
        }
    }
}
