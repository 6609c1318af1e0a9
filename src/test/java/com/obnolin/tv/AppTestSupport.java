package com.obnolin.tv;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ApiStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in for each test and points the app's API base URL setting at it. */
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public abstract class AppTestSupport {

    protected ApiStandIn api;

    @Before
    public void startApi() {
        api = ApiStandIn.start(0);
        System.setProperty("obnolin.api.base_url", api.baseUrl());
    }

    @After
    public void stopApi() {
        api.stop();
        System.clearProperty("obnolin.api.base_url");
    }

    /**
     * Runs the main looper until the condition holds, for at most the given steps. Its clock moves 100 ms a step while
     * 100 ms pass, so the app's timers keep the pace of its real network and media work.
     */
    protected static boolean waitUntil(BooleanSupplier condition, int steps) {
        for (int i = 0; i < steps; i++) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    protected static void waitFor(String what, BooleanSupplier condition, int steps) {
        assertTrue("timed out waiting for " + what, waitUntil(condition, steps));
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Every visible text under the activity's window, joined with " | ". */
    protected static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    protected static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Plays the system's download service for a queued download: a successful one gets what its URI serves written to
     * the file that the app asked for; then the download takes the status and the completion broadcast goes out.
     * Returns the file.
     */
    static File completeDownload(DownloadManager manager, long id, int status) throws IOException {
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        File file = new File(request.getDestination().getPath());
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
        }
        request.setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    /** Starts the activation screen and waits until the stand-in has issued its device a code. Returns the device id. */
    protected String startActivationScreen(ActivityController<NativeShellActivity>[] holder) {
        holder[0] = Robolectric.buildActivity(NativeShellActivity.class).setup();
        waitFor("a handshake", () -> !api.deviceIds().isEmpty()
                && !api.activationCode(api.deviceIds().get(0)).isEmpty()
                && screenText(holder[0].get()).contains(api.activationCode(api.deviceIds().get(0))), 100);
        return api.deviceIds().get(0);
    }

    /** Activates a new device on the stand-in through the activation screen and opens home as the app does. */
    @SuppressWarnings("unchecked")
    protected ActivityController<NativeHomeActivity> activateAndOpenHome() {
        ActivityController<NativeShellActivity>[] shell = new ActivityController[1];
        String deviceId = startActivationScreen(shell);
        api.activate(api.activationToken(deviceId));
        Intent[] home = new Intent[1];
        waitFor("home to open", () -> (home[0] = nextStarted()) != null
                && home[0].getComponent().getClassName().equals(NativeHomeActivity.class.getName()), 200);
        return Robolectric.buildActivity(NativeHomeActivity.class, home[0]).setup();
    }
}
