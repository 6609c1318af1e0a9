package com.obnolin.tv;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

    /** Job 11: no offer without a newer version; with one, the offer, the download, the checksum and the installer. */
    @Test
    public void newerVersionIsOfferedDownloadedVerifiedAndInstalled() throws IOException {
        ActivityController<NativeHomeActivity> first = activateAndOpenHome();
        waitFor("the update check", () -> api.requests().stream().anyMatch(r -> r.startsWith(
                "GET /api/v1/app/version?platform=android_tv&current_version=1.0.14&current_version_code=368")), 300);
        assertFalse(waitUntil(() -> first.get().updateState != null, 30));
        first.pause().stop().destroy();

        api.setAppVersion("1.0.15", "369", "Player mais rapido");
        NativeHomeActivity home = Robolectric.buildActivity(NativeHomeActivity.class, first.getIntent()).setup().get();
        Dialog offer = waitForDialog(home, "Nova versao 1.0.15");
        assertTrue(dialogText(offer).contains("Player mais rapido"));
        File apk = downloadCompletes(home, offer, DownloadManager.STATUS_SUCCESSFUL);
        click(waitForDialog(home, "A nova versao esta pronta para instalar."), "Instalar");

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(apk.exists());
    }

    /** A checksum that does not match deletes the file; a failed download reports its code. */
    @Test
    public void wrongChecksumAndFailedDownloadAreReported() throws IOException {
        api.setAppVersion("1.0.15", "369", "");
        api.setAppVersionChecksum("0000000000000000000000000000000000000000000000000000000000000000");
        ActivityController<NativeHomeActivity> first = activateAndOpenHome();
        Dialog offer = waitForDialog(first.get(), "Nova versao 1.0.15");
        File apk = downloadCompletes(first.get(), offer, DownloadManager.STATUS_SUCCESSFUL);
        waitForDialog(first.get(), "Verificacao de integridade falhou. Tente novamente.");
        assertFalse(apk.exists());
        first.pause().stop().destroy();

        NativeHomeActivity home = Robolectric.buildActivity(NativeHomeActivity.class, first.getIntent()).setup().get();
        downloadCompletes(home, waitForDialog(home, "Nova versao 1.0.15"), DownloadManager.STATUS_FAILED);
        waitForDialog(home, "Falha no download (codigo 0). Verifique sua conexao.");
    }

    /**
     * Chooses "Atualizar" in the offer, then plays the download service: a successful download writes the APK's bytes
     * to the file the app asked for, the download gets the given status, and the completion broadcast goes out.
     * Returns the file.
     */
    private File downloadCompletes(NativeHomeActivity home, Dialog offer, int status) throws IOException {
        click(offer, "Atualizar");
        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = home.updateManager.downloadId;
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        assertEquals(api.apkUrl(), shadow.getUri().toString());
        File file = new File(shadow.getDestination().getPath());
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(api.apkUrl()).openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
        }
        shadow.setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    private static Dialog waitForDialog(NativeHomeActivity home, String text) {
        waitFor("a dialog with " + text, () -> home.updateState != null && home.updateState.isShowing()
                && dialogText(home.updateState).contains(text), 300);
        return home.updateState;
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void click(Dialog dialog, String label) {
        assertTrue("no button " + label, click(dialog.getWindow().getDecorView(), label));
    }

    private static boolean click(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) return true;
            }
        }
        return false;
    }
}
