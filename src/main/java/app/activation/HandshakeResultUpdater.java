/*
 * Applies a device handshake result to the activity on the UI thread, after HandshakeTask has
 * already cached any successful response. On an error it clears awaitingNewCode, shows the failure
 * text and the error message, and schedules a retry runnable. On a success it saves the device id
 * and shows the MAC address. It then retries if a requested new code has not changed yet, or hands
 * the response to applyDirectActivation, or shows the activation code with its QR image, expiry
 * and polling. The checkPending and directMode flags arrive unchanged from the HandshakeTask that
 * produced the result.
 */
package app.activation;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.HandshakeResponse;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class HandshakeResultUpdater implements Runnable {
    public final ApiResult result;
    public final NativeShellActivity activity;
    public final boolean checkPending;
    public final boolean directMode;

    public HandshakeResultUpdater(ApiResult result, NativeShellActivity activity, boolean checkPending, boolean directMode) {
        this.result = result;
        this.activity = activity;
        this.checkPending = checkPending;
        this.directMode = directMode;
    }

    @Override
    public final void run() {
        ApiResult result = this.result;
        NativeShellActivity activity = this.activity;
        boolean checkPending = this.checkPending;
        boolean directMode = this.directMode;
        if (result instanceof ApiError) {
            // Cleared so that the next successful handshake shows its code instead of being
            // compared against the current one as a pending new-code request.
            activity.awaitingNewCode = false;
            ApiError error = (ApiError) result;
            TextView statusView = activity.statusView;
            if (statusView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusView");
                throw null;
            }
            statusView.setText("Falha na conex\u00e3o com API");
            TextView codeView = activity.codeView;
            if (codeView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("codeView");
                throw null;
            }
            CharSequence text = codeView.getText();
            // Only a blank code view gets the placeholder, so a code already on screen stays
            // visible during the failure.
            if (text == null || StringsKt.isBlank(text)) {
                TextView placeholderView = activity.codeView;
                if (placeholderView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("codeView");
                    throw null;
                }
                placeholderView.setText("----");
            }
            TextView metaView = activity.metaView;
            if (metaView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("metaView");
                throw null;
            }
            metaView.setText(error.message);
            Handler handler = activity.uiHandler;
            ShellActionRunnable retry = new ShellActionRunnable(activity, 2);
            // For example, status 429 gives a 30000 ms delay before ShellActionRunnable kind 2
            // runs, while 500 or a null status gives 5000 ms.
            Integer status = error.statusCode;
            // Back off longer when the server rate-limits
            handler.postDelayed(retry, status == null || status.intValue() != 429 ? 5000L : 30000L);
        } else {
            // Applies only when no new code was forced. A pending device whose code has more than
            // 300 s left goes to requestActivation and returns before last_device_id is saved or the
            // screen changes.
            if (!checkPending) {
                ApiSuccess success = (ApiSuccess) result;
                if (((HandshakeResponse) success.data).deviceStatus.equalsIgnoreCase("pending")
                        && ((HandshakeResponse) success.data).expiresIn > 300L) {
                    activity.requestActivation(true, directMode);
                    return;
                }
            }
            // The flag is read before any branch below resets it, because the unchanged-code check
            // depends on its earlier value.
            boolean awaiting = activity.awaitingNewCode;
            ApiSuccess success = (ApiSuccess) result;
            String deviceId = ((HandshakeResponse) success.data).deviceId;
            // Stored on every success that gets past the pending check; HandshakeTask reads
            // last_device_id back to look up a cached MAC address.
            activity.getSharedPreferences("ff_tv_native_store", Context.MODE_PRIVATE).edit().putString("last_device_id", deviceId).apply();
            String macDisplay = activity.normalizeMac(((HandshakeResponse) success.data).macAddressDisplay);
            TextView metaView = activity.metaView;
            if (metaView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("metaView");
                throw null;
            }
            metaView.setText("MAC: " + macDisplay + " | Version: 1.0.14");
            TextView codeView = activity.codeView;
            if (codeView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("codeView");
                throw null;
            }
            CharSequence text = codeView.getText();
            String raw;
            String shown;
            // shown holds the trimmed code text, or the empty string when the view has no text.
            if (text != null && (raw = text.toString()) != null) {
                shown = StringsKt.trim((CharSequence) raw).toString();
            } else {
                shown = null;
            }
            if (shown == null) {
                shown = "";
            }
            // Blank, placeholder and ATIVADO values never count as an old code, so only a real
            // code that equals the returned one triggers the resync.
            String code = ((HandshakeResponse) success.data).activationCode;
            // A new code was requested but the displayed one came back unchanged: retry shortly
            if (awaiting && !StringsKt.isBlank(shown) && !shown.equals("----") && !shown.equals("ATIVADO") && shown.equals(code)) {
                TextView statusView = activity.statusView;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                    throw null;
                }
                statusView.setText("Sincronizando novo c\u00f3digo...");
                activity.clearCountdown();
                TextView countdownView = activity.countdownView;
                if (countdownView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("countdownView");
                    throw null;
                }
                countdownView.setText("");
                // ShellActionRunnable kind 3 is posted after 4 s, and awaitingNewCode stays true
                // so that the next result is compared again.
                activity.uiHandler.postDelayed(new ShellActionRunnable(activity, 3), 4000L);
            } else if (directMode) {
                activity.awaitingNewCode = false;
                activity.applyDirectActivation((HandshakeResponse) success.data);
            } else {
                activity.awaitingNewCode = false;
                TextView activeCodeView = activity.codeView;
                if (activeCodeView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("codeView");
                    throw null;
                }
                activeCodeView.setText(code);
                TextView statusView = activity.statusView;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                    throw null;
                }
                statusView.setText("Ativa\u00e7\u00e3o pendente");
                // The token is stored on the activity before use, and a blank token removes the QR
                // image instead of loading one.
                activity.activationContextToken = ((HandshakeResponse) success.data).activationContextToken;
                if (!StringsKt.isBlank(activity.activationContextToken)) {
                    activity.loadQrCode(activity.activationContextToken);
                } else {
                    activity.clearQrCode();
                }
                // Expiry is scheduled from the handshake before polling starts for the returned
                // device id.
                activity.scheduleExpiryFromHandshake((HandshakeResponse) success.data);
                activity.startActivationPolling(deviceId);
            }
        }
    }
}
