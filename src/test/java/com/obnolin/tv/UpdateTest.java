package com.obnolin.tv;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

    /** Job 11: the offer, a damaged download that fails the checksum and is retried, then the installer. */
    @Test
    public void newerVersionIsOfferedAndADamagedDownloadIsRetriedThenInstalled() throws IOException {
        api.setAppVersion("1.0.15", "369", "Player mais rapido");
        NativeHomeActivity home = activateAndOpenHome().get();
        Dialog offer = waitForDialog(home, "Nova versao 1.0.15");
        assertTrue(dialogText(offer).contains("Player mais rapido"));
        File apk = download(home, offer, "Atualizar", DownloadManager.STATUS_SUCCESSFUL);
        Files.write(apk.toPath(), new byte[] {0}, StandardOpenOption.APPEND); // damaged before the app checks it
        Dialog error = waitForDialog(home, "Verificacao de integridade falhou. Tente novamente.");
        assertFalse(apk.exists());

        // The first id is kept so that the retry can be shown to queue a new download instead of
        // reusing the old one.
        long firstDownload = home.updateManager.downloadId;
        download(home, error, "Tentar novamente", DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(home.updateManager.downloadId != firstDownload);
        click(waitForDialog(home, "A nova versao esta pronta para instalar."), "Instalar");

        // the installer gets a content:// URI of the app's provider that reads the APK
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.obnolin.tv.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The expected bytes are read from the first download's path, so this passes only if the
        // retried download wrote its file there again.
        try (InputStream in = home.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    /** No offer without a newer version; a failed download reports its code. */
    @Test
    public void noOfferWithoutNewerVersionAndAFailedDownloadIsReported() throws IOException {
        ActivityController<NativeHomeActivity> first = activateAndOpenHome();
        waitFor("the update check", () -> api.requests().stream().anyMatch(r -> r.startsWith(
                "GET /api/v1/app/version?platform=android_tv&current_version=1.0.14&current_version_code=368")), 300);
        // waitUntil returns false when the condition never holds within its limit, so this asserts
        // that no update dialog appeared after the version check.
        assertFalse(waitUntil(() -> first.get().updateState != null, 30));
        // The first screen is destroyed so that a fresh home, built from the same intent, runs its
        // own update check against the newer version set next.
        first.pause().stop().destroy();

        api.setAppVersion("1.0.15", "369", "");
        NativeHomeActivity home = Robolectric.buildActivity(NativeHomeActivity.class, first.getIntent()).setup().get();
        download(home, waitForDialog(home, "Nova versao 1.0.15"), "Atualizar", DownloadManager.STATUS_FAILED);
        waitForDialog(home, "Falha no download (codigo 0). Verifique sua conexao.");
    }

    /** Chooses the dialog's button that queues the APK's download, then plays the download service for it. */
    private File download(NativeHomeActivity home, Dialog dialog, String button, int status) throws IOException {
        click(dialog, button);
        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(home.updateManager.downloadId));
        assertEquals(api.apkUrl(), request.getUri().toString());
        return completeDownload(manager, home.updateManager.downloadId, status);
    }

    private static Dialog waitForDialog(NativeHomeActivity home, String text) {
        // Polls until updateState is a showing dialog whose texts contain the wanted text, then
        // returns that dialog for the caller to click.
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

    /**
     * Depth-first search for a Button whose text equals the label: the first match is clicked and
     * performClick's result is returned, and false means none matched, which the wrapper turns
     * into a failed assertion naming the label.
     */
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
