package com.obnolin.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ActivationTest extends AppTestSupport {

    @Test
    public void launcherOpensActivationThenActivatedDeviceReachesHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent shell = nextStarted();
        assertEquals(NativeShellActivity.class.getName(), shell.getComponent().getClassName());

        ActivityController<NativeHomeActivity> home = activateAndOpenHome();
        String deviceId = api.deviceIds().get(0);
        assertEquals(deviceId, home.getIntent().getStringExtra("extra_device_id"));
        assertEquals("active", api.deviceStatus(deviceId));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/catalog")));
    }

    /** Job 2: MAC line, countdown (capped at 300 s) and a QR image of the link; a second start shows the cached code. */
    @Test
    public void qrCodeOpensTheActivationLinkAndKnownDeviceShowsItsCachedCode() throws Exception {
        ActivityController<NativeShellActivity>[] first = new ActivityController[1];
        String deviceId = startActivationScreen(first);
        NativeShellActivity screen = first[0].get();
        String code = api.activationCode(deviceId), link = api.activationUrl(deviceId);
        String mac = screen.getSharedPreferences("ff_tv_native_store", 0).getString("stable_mac_address", "");
        assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals("MAC: " + mac + " | Version: 1.0.14", screen.metaView.getText().toString());
        waitFor("the QR image and the first poll", () -> screen.qrCodeImage.isShown() && screen.pendingRetry != null, 100);
        assertEquals(link, qrText(screen));
        // one handshake, and its 300 s code runs down across the polls that show it again
        assertEquals(1, handshakes());
        int left = secondsLeft(screen), polls = catalogPolls();
        assertTrue(String.valueOf(left), left > 200 && left <= 300);
        waitFor("two more polls", () -> catalogPolls() >= polls + 2, 150);
        assertTrue(left + " then " + secondsLeft(screen), secondsLeft(screen) <= left - 4);

        // Restart with the same data while the catalog check fails: the cached code and QR code, no handshake.
        first[0].pause().stop().destroy();
        int handshakes = handshakes();
        api.failNext("GET", "/catalog", 500, "Erro interno");
        NativeShellActivity again = Robolectric.buildActivity(NativeShellActivity.class).setup().get();
        waitFor("the cached code", () -> code.equals(text(again.codeView)) && "Ativação pendente".equals(text(again.statusView))
                && again.qrCodeImage.isShown(), 100);
        assertEquals(link, qrText(again));
        assertEquals(handshakes, handshakes());

        // Opening the QR link activates the device; the restarted screen's polling opens home.
        HttpURLConnection page = (HttpURLConnection) new URL(qrText(again)).openConnection();
        assertEquals(200, page.getResponseCode());
        Intent[] home = new Intent[1];
        waitFor("home", () -> (home[0] = nextStarted()) != null, 150);
        assertEquals(NativeHomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertEquals(deviceId, home[0].getStringExtra("extra_device_id"));
    }

    /** HandshakeResultUpdater: an API error shows "Falha na conexão com API" and retries after 5 s, or 30 s after a 429. */
    @Test
    public void handshakeErrorRetriesAfterFiveSecondsOrThirtyAfterA429() throws Exception {
        api.failNext("POST", "/devices/handshake", 500, "Erro interno");
        api.failNext("POST", "/devices/handshake", 429, "Muitas tentativas");
        NativeShellActivity screen = Robolectric.buildActivity(NativeShellActivity.class).setup().get();
        waitFor("the first failure", () -> handshakes() == 1 && failed(screen), 100);
        assertNoRetryWithin(4_500, 1, screen);
        waitFor("the retry after 5 s, answered with a 429", () -> handshakes() == 2 && failed(screen), 20);
        assertEquals("Muitas tentativas", text(screen.metaView));
        assertNoRetryWithin(29_000, 2, screen);
        waitFor("the code after the 30 s retry", () -> !api.deviceIds().isEmpty()
                && text(screen.codeView).equals(api.activationCode(api.deviceIds().get(0))), 100);
    }

    /** Expired code (countdown, then the 300 s cap) gets a new one; pending 403 keeps it; 401 re-handshakes; 404 starts a new device. */
    @Test
    public void codeIsReplacedWhenExpiredKeptWhilePendingAndNewDeviceAfter404() throws Exception {
        api.setCodeTtlSeconds(3);
        ActivityController<NativeShellActivity>[] holder = new ActivityController[1];
        String deviceId = startActivationScreen(holder);
        api.setCodeTtlSeconds(600);
        NativeShellActivity screen = holder[0].get();
        String expiredCode = api.activationCode(deviceId), expiredToken = api.activationToken(deviceId);
        waitFor("a new code once the countdown ends", () -> !expiredCode.equals(api.activationCode(deviceId))
                && text(screen.codeView).equals(api.activationCode(deviceId)) && screen.qrCodeImage.isShown(), 400);
        assertFalse(api.activate(expiredToken));
        assertEquals(api.activationUrl(deviceId), qrText(screen));

        // While pending, each poll's 403 keeps the code and polling goes on.
        String code = api.activationCode(deviceId);
        int handshakes = handshakes(), polls = catalogPolls();
        waitFor("two more polls", () -> catalogPolls() >= polls + 2, 200);
        assertEquals(code, text(screen.codeView));
        assertEquals("Ativação pendente", text(screen.statusView));
        assertEquals(handshakes, handshakes());

        // 301 s after the code was saved it counts as expired, though the API gave it 600 s.
        SharedPreferences prefs = screen.getSharedPreferences("ff_tv_native_store", 0);
        JSONObject saved = new JSONObject(prefs.getString("activation:" + deviceId, "{}"));
        prefs.edit().putString("activation:" + deviceId, saved.put("saved_at_ms", System.currentTimeMillis() - 301_000).toString()).commit();
        waitFor("a new code past the 300 s cap", () -> !code.equals(api.activationCode(deviceId))
                && text(screen.codeView).equals(api.activationCode(deviceId)), 200);

        // A 401 runs a new handshake for the same device.
        int beforeUnauthorized = handshakes();
        api.failNext("GET", "/catalog", 401, "Token do dispositivo invalido.");
        waitFor("a handshake after the 401", () -> handshakes() > beforeUnauthorized
                && text(screen.codeView).equals(api.activationCode(deviceId)) && screen.pendingRetry != null, 200);
        assertEquals(1, api.deviceIds().size());

        // A 404 (the API forgot the device) gets a new device and code, which then activates.
        api.forgetDevice(deviceId);
        waitFor("a new device", () -> api.deviceIds().size() == 1 && !api.deviceIds().contains(deviceId)
                && text(screen.codeView).equals(api.activationCode(api.deviceIds().get(0))), 200);
        String newDevice = api.deviceIds().get(0);
        assertTrue(api.activate(api.activationToken(newDevice)));
        Intent[] home = new Intent[1];
        waitFor("home", () -> (home[0] = nextStarted()) != null, 150);
        assertEquals(newDevice, home[0].getStringExtra("extra_device_id"));
    }

    /** Activated without playlists waits; a later start goes straight home; offline, the waiting screen opens home from the cache. */
    @Test
    public void deviceWithoutPlaylistsWaitsThenKnownDeviceAndCachedCatalogOpenHome() {
        ActivityController<NativeShellActivity>[] holder = new ActivityController[1];
        String deviceId = startActivationScreen(holder);
        NativeShellActivity waiting = holder[0].get();
        assertTrue(api.activate(api.activationToken(deviceId), false));
        waitFor("the wait for a playlist", () -> "ATIVADO".equals(text(waiting.codeView))
                && "Dispositivo aguardando playlist...".equals(text(waiting.statusView)), 150);
        int polls = catalogPolls();
        waitFor("polling to go on", () -> catalogPolls() >= polls + 2, 200);
        assertEquals("Dispositivo aguardando playlist...", text(waiting.statusView));
        assertNull(nextStarted());

        // Playlists are added; starting the app again with the same data goes straight home.
        api.addDefaultPlaylists(deviceId);
        int handshakes = handshakes();
        NativeShellActivity again = Robolectric.buildActivity(NativeShellActivity.class).setup().get();
        waitFor("the second start to open home", again::isFinishing, 40);
        assertEquals(deviceId, nextStarted().getStringExtra("extra_device_id"));
        assertEquals(handshakes, handshakes());
        assertFalse(waiting.isFinishing());

        // No network: the waiting screen's next poll opens home from the cached catalog.
        api.stop();
        waitFor("home from the cache", waiting::isFinishing, 100);
        assertEquals("Catálogo liberado (cache local)", text(waiting.statusView));
        assertEquals(deviceId, nextStarted().getStringExtra("extra_device_id"));
    }

    private int handshakes() {
        return (int) api.requests().stream().filter(r -> r.startsWith("POST /api/v1/devices/handshake")).count();
    }

    private int catalogPolls() {
        return (int) api.requests().stream().filter(r -> r.startsWith("GET /api/v1/catalog")).count();
    }

    /** The countdown's "Expira em MM:SS" in seconds. */
    private static int secondsLeft(NativeShellActivity screen) {
        String[] time = text(screen.countdownView).replace("Expira em ", "").split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    private static boolean failed(NativeShellActivity screen) {
        return "Falha na conexão com API".equals(text(screen.statusView));
    }

    /** Runs the looper clock on by ms and checks that no new handshake started. */
    private void assertNoRetryWithin(long ms, int handshakes, NativeShellActivity screen) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(300);
        assertTrue("retried before " + ms + " ms", failed(screen) && handshakes == handshakes());
    }

    /** Decodes the QR image the screen shows. */
    private static String qrText(NativeShellActivity screen) throws Exception {
        assertEquals(View.VISIBLE, screen.qrCodeImage.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) screen.qrCodeImage.getDrawable()).getBitmap();
        assertEquals(240, bitmap.getWidth());
        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)))).getText();
    }
}
