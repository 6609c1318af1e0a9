/*
 * Runs one of three background jobs against a NativeShellActivity, chosen by kind, and passes each
 * result to the UI thread with runOnUiThread. Kind 0 checks whether the device named by text has
 * expired and, if it has not, fetches its catalog. Kind 1 encodes text into a 240 by 240 QR
 * bitmap. Any other kind fetches the catalog straight away. Catalog results go to
 * ActivationUiUpdater: kind 0 uses its first constructor, and the default branch uses the
 * constructor with swapped arguments, which selects the updater's first-check flow. The activity's
 * repository must be initialised before any kind other than 1 runs.
 */
package app.activation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import app.catalog.TvNativeCatalogApi;
import app.sync.model.ApiResult;
import app.tasks.DispatchTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActivationTask implements Function0 {
    // 0: verify activation, 1: render the QR code, other: first catalog check
    public final int kind;
    public final NativeShellActivity activity;
    public final String text;

    public ActivationTask(NativeShellActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        String text = this.text;
        NativeShellActivity activity = this.activity;
        switch (kind) {
            case 0:
                {
                    // An expired device skips the catalog request entirely, and only the UI
                    // runnable is posted.
                    if (activity.isDeviceExpired(text)) {
                        activity.runOnUiThread(new ShellActionRunnable(activity, 1));
                    } else {
                        TvNativeCatalogApi repository = activity.repository;
                        if (repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        // fetchCatalog is called synchronously on the current thread; only the UI
                        // update is posted to the main thread.
                        ApiResult result = repository.fetchCatalog(text, 0);
                        activity.runOnUiThread(new ActivationUiUpdater(activity, result, text));
                    }
                    return unit;
                }
            case 1:
                {
                    Object outcome;
                    try {
                        // A margin of 1 keeps a one-module quiet zone, and the UTF-8 character set
                        // lets non-ASCII text be encoded.
                        EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                        hints.put(EncodeHintType.MARGIN, Integer.valueOf(1));
                        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                        BitMatrix grid = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, hints);
                        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.RGB_565);
                        // The matrix and the bitmap are both requested at 240 pixels, so each (x,
                        // y) maps one to one and every pixel is written individually.
                        for (int x = 0; x < 240; x++) {
                            for (int y = 0; y < 240; y++) {
                                // Set modules draw black.
                                bitmap.setPixel(x, y, grid.get(x, y) ? Color.BLACK : Color.WHITE);
                            }
                        }
                        outcome = bitmap;
                    } catch (Throwable e) {
                        outcome = kotlin.ResultKt.createFailure(e);
                    }
                    // Any failure during encoding or bitmap creation is caught above and turned
                    // into a null bitmap, so DispatchTask receives null instead of the exception.
                    Bitmap bitmap = (Bitmap) (outcome instanceof Result.Failure ? null : outcome);
                    activity.runOnUiThread(new DispatchTask(19, activity, bitmap));
                    return unit;
                }
            default:
                {
                    TvNativeCatalogApi repository = activity.repository;
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    ApiResult result = repository.fetchCatalog(text, 0);
                    // The argument order (result first) selects ActivationUiUpdater's second
                    // constructor, which sets kind 1.
                    activity.runOnUiThread(new ActivationUiUpdater(result, activity, text));
                    return unit;
                }
        }
    }
}
