/*
 * Applies a catalog result to the activity's activation screen on the UI thread, using one of two
 * flows chosen by which constructor built it. The periodic flow (kind 0) acts only while
 * pollingActive is set. In that flow a success marks the code view as activated and then either
 * opens home or re-posts the activity's pendingRetry after 5 s. In the same flow, errors are
 * sorted by HTTP status into a new activation request, the code-expired handler, a cached-catalog
 * fallback or another delayed retry. The first-check flow either opens home, starts polling,
 * requests activation, or shows a waiting message and posts a one-off retry. Both flows treat the
 * text ATIVADO in codeView as the marker that activation already succeeded.
 */
package app.activation;

import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.CatalogResponse;
import app.tasks.DispatchTask;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ActivationUiUpdater implements Runnable {
    // 0: periodic activation check, 1: first catalog check
    public final int kind;
    public final NativeShellActivity activity;
    public final ApiResult result;
    public final String deviceId;

    /**
     * Builds the periodic-check updater (kind 0). The overload taking (result, activity, deviceId)
     * builds the first-check updater.
     */
    public ActivationUiUpdater(NativeShellActivity activity, ApiResult result, String deviceId) {
        kind = 0;
        this.activity = activity;
        this.result = result;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        String pending = "Ativa\u00e7\u00e3o pendente";
        String waitingPlaylist = "Dispositivo aguardando playlist...";
        switch (kind) {
            case 0:
                {
                    NativeShellActivity activity = this.activity;
                    ApiResult result = this.result;
                    String deviceId = this.deviceId;
                    // A result that arrives after polling has stopped is dropped, with no UI
                    // change and no retry.
                    if (activity.pollingActive) {
                        if (result instanceof ApiSuccess) {
                            // A success with at least one playlist ends activation and leaves this
                            // screen. An empty playlist list still marks the device as activated
                            // but keeps checking.
                            if (!((CatalogResponse) ((ApiSuccess) result).data).playlists.isEmpty()) {
                                activity.clearCountdown();
                                TextView codeView = activity.codeView;
                                if (codeView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("codeView");
                                    throw null;
                                }
                                codeView.setText("ATIVADO");
                                activity.clearQrCode();
                                TextView statusView = activity.statusView;
                                if (statusView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                                    throw null;
                                }
                                statusView.setText("Cat\u00e1logo liberado");
                                activity.openHome(deviceId);
                            } else {
                                activity.clearCountdown();
                                TextView codeView = activity.codeView;
                                if (codeView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("codeView");
                                    throw null;
                                }
                                codeView.setText("ATIVADO");
                                activity.clearQrCode();
                                TextView statusView = activity.statusView;
                                if (statusView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                                    throw null;
                                }
                                statusView.setText("Dispositivo aguardando playlist...");
                                // pendingRetry is the activity's own polling runnable; when it is
                                // null, no further check is scheduled from this branch.
                                DispatchTask pendingRetry = activity.pendingRetry;
                                if (pendingRetry != null) {
                                    activity.uiHandler.postDelayed(pendingRetry, 5000L);
                                }
                            }
                        } else {
                            // Every result that is not an ApiSuccess is cast to ApiError, and its
                            // nullable statusCode drives the branches below.
                            ApiError error = (ApiError) result;
                            Integer status = error.statusCode;
                            // A 401 hands off to requestActivation, and pendingRetry is
                            // not re-posted.
                            if (status != null && status.intValue() == 401) {
                                activity.requestActivation(false, false);
                            } else if (status != null && status.intValue() == 403 && activity.isDeviceExpired(deviceId)) {
                                activity.onCodeExpired();
                            } else if (status != null && status.intValue() == 404) {
                                activity.onCodeExpired();
                            } else {
                                // A 403 on a screen that already shows ATIVADO is treated as
                                // temporary: it shows a revalidation message and retries in 5 s
                                // instead of showing a code again.
                                if (status != null && status.intValue() == 403) {
                                    TextView codeView = activity.codeView;
                                    if (codeView == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("codeView");
                                        throw null;
                                    }
                                    if (StringsKt.equals(codeView.getText().toString(), "ATIVADO", true)) {
                                        TextView statusView = activity.statusView;
                                        if (statusView == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("statusView");
                                            throw null;
                                        }
                                        statusView.setText("Revalidando ativa\u00e7\u00e3o...");
                                        DispatchTask pendingRetry = activity.pendingRetry;
                                        if (pendingRetry != null) {
                                            activity.uiHandler.postDelayed(pendingRetry, 5000L);
                                        }
                                        return;
                                    }
                                }
                                // This branch takes a null status or any code other than 401, 403
                                // and 404. A 403 on a screen that is not yet activated goes to the
                                // showActivationCode checks in the else branches.
                                if (status == null || status.intValue() != 403) {
                                    // When the status is null and the screen is already activated,
                                    // loadCachedCatalog is tried first. If it returns true,
                                    // nothing else happens and no retry is posted.
                                    if (status == null) {
                                        TextView codeView = activity.codeView;
                                        if (codeView == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("codeView");
                                            throw null;
                                        }
                                        if (StringsKt.equals(codeView.getText().toString(), "ATIVADO", true)
                                                && activity.loadCachedCatalog(deviceId)) {
                                            return;
                                        }
                                    }
                                    TextView statusView = activity.statusView;
                                    if (statusView == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("statusView");
                                        throw null;
                                    }
                                    TextView codeView = activity.codeView;
                                    if (codeView == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("codeView");
                                        throw null;
                                    }
                                    // For example, status 500 with ATIVADO showing sets the
                                    // catalog revalidation text, while the same status with a code
                                    // showing sets the pending text. Both cases then retry after 5
                                    // s.
                                    statusView.setText(StringsKt.equals(codeView.getText().toString(), "ATIVADO", true)
                                            ? "Revalidando cat\u00e1logo..." : pending);
                                    DispatchTask pendingRetry = activity.pendingRetry;
                                    if (pendingRetry != null) {
                                        activity.uiHandler.postDelayed(pendingRetry, 5000L);
                                    }
                                } else if (!activity.showActivationCode(deviceId)) {
                                    activity.requestActivation(false, false);
                                } else {
                                    TextView statusView = activity.statusView;
                                    if (statusView == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("statusView");
                                        throw null;
                                    }
                                    statusView.setText("Ativa\u00e7\u00e3o pendente");
                                    DispatchTask pendingRetry = activity.pendingRetry;
                                    if (pendingRetry != null) {
                                        activity.uiHandler.postDelayed(pendingRetry, 5000L);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    // The first-check flow runs once and, unlike kind 0, does not look at
                    // pollingActive.
                    ApiResult result = this.result;
                    boolean success = result instanceof ApiSuccess;
                    String deviceId = this.deviceId;
                    NativeShellActivity activity = this.activity;
                    if (success) {
                        // Success always marks the device as activated. Whether the playlist list
                        // is empty only decides between opening home and polling until a playlist
                        // appears.
                        boolean empty = ((CatalogResponse) ((ApiSuccess) result).data).playlists.isEmpty();
                        activity.clearCountdown();
                        TextView codeView = activity.codeView;
                        if (codeView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("codeView");
                            throw null;
                        }
                        codeView.setText("ATIVADO");
                        activity.clearQrCode();
                        TextView statusView = activity.statusView;
                        if (statusView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("statusView");
                            throw null;
                        }
                        statusView.setText(!empty ? "Cat\u00e1logo liberado" : waitingPlaylist);
                        if (!empty) {
                            activity.openHome(deviceId);
                        } else {
                            activity.startActivationPolling(deviceId);
                        }
                    } else {
                        Integer status = ((ApiError) result).statusCode;
                        // 401, 403 and 404 all go to requestActivation(false, true). Only other codes
                        // or a null status reach the branches below.
                        if ((status == null || status.intValue() != 401) && (status == null || status.intValue() != 403)
                                && (status == null || status.intValue() != 404)) {
                            // The boolean from showActivationCode chooses between the pending
                            // screen with polling and the connection-waiting screen.
                            if (activity.showActivationCode(deviceId)) {
                                TextView statusView = activity.statusView;
                                if (statusView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                                    throw null;
                                }
                                statusView.setText("Ativa\u00e7\u00e3o pendente");
                                activity.startActivationPolling(deviceId);
                            } else {
                                TextView statusView = activity.statusView;
                                if (statusView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                                    throw null;
                                }
                                statusView.setText("Aguardando conex\u00e3o...");
                                // Without a cached code from showActivationCode, polling is not started;
                                // only a delayed DispatchTask is posted after 5 s.
                                activity.uiHandler.postDelayed(new DispatchTask(20, activity, deviceId), 5000L);
                            }
                        } else {
                            // Here the second argument is true, whereas the kind 0 path calls
                            // requestActivation(false, false) for a 401.
                            activity.requestActivation(false, true);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * The swapped argument order is the only thing that selects kind 1.
     */
    public ActivationUiUpdater(ApiResult result, NativeShellActivity activity, String deviceId) {
        kind = 1;
        this.result = result;
        this.activity = activity;
        this.deviceId = deviceId;
    }
}
