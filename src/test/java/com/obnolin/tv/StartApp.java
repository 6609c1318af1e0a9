package com.obnolin.tv;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the API stand-in, launches MainActivity under Robolectric as the launcher
 * would, keeps the main looper running in step with the clock, prints each screen's visible texts as they change and
 * writes a PNG of the current screen. Runs for -Dstart.seconds (default 600), or until the app closes its last screen.
 * Not part of the test run.
 * It plays the TV's part that Robolectric lacks: the remote control (keys read from a file, -Dstart.remote) and the
 * system's download service (each queued download is fetched into its file and completed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The remote's keys, as written in the remote file; digits 0-9 and "longok" are handled apart. */
    private static final Map<String, Integer> KEYS = Map.of("up", KeyEvent.KEYCODE_DPAD_UP, "down", KeyEvent.KEYCODE_DPAD_DOWN,
            "left", KeyEvent.KEYCODE_DPAD_LEFT, "right", KeyEvent.KEYCODE_DPAD_RIGHT, "ok", KeyEvent.KEYCODE_DPAD_CENTER,
            "back", KeyEvent.KEYCODE_BACK, "search", KeyEvent.KEYCODE_SEARCH);

    @Test
    public void start() throws Exception {
        ApiStandIn api = ApiStandIn.start(Integer.getInteger("standin.port", 8089));
        String version = System.getProperty("standin.app.version");
        if (version != null) {
            api.setAppVersion(version, System.getProperty("standin.app.code", "369"), System.getProperty("standin.app.notes", ""));
            System.out.println("API stand-in offers app version " + version);
        }
        System.setProperty("obnolin.api.base_url", api.baseUrl());
        System.out.println("API stand-in: " + api.baseUrl());
        Path remote = Paths.get(System.getProperty("start.remote", "target/remote"));
        Files.write(remote, new byte[0]);
        System.out.println("Remote: append keys to " + remote.toAbsolutePath() + " (up, down, left, right, ok, longok, back, search, 0-9)");
        long[] remoteRead = {0};
        Deque<String> keys = new ArrayDeque<>();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        String png = System.getProperty("start.png", "target/screen.png");
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 600);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV's screens: no touch mode
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        stack.add(Robolectric.buildActivity(MainActivity.class, launch).setup());
        String shown = "";
        long lastShot = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // the screen below is paused and stopped; one that closed as it started this one is also destroyed
                if (!stack.isEmpty() && stack.get(stack.size() - 1).pause().stop().get().isFinishing()) {
                    stack.remove(stack.size() - 1).destroy();
                }
                stack.add(Robolectric.buildActivity(type, next).setup());
            } else if (next != null) {
                System.out.println("The app started an activity of another app: " + next.getAction() + " " + next.getData() + " (" + next.getType() + ")");
            }
            // as on a device, a screen that closes is paused, stopped, then destroyed, and the one below comes back
            while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
            if (stack.isEmpty()) {
                System.out.println("The app closed its last screen");
                break;
            }
            serveDownloads(downloads);
            Activity top = stack.get(stack.size() - 1).get();
            keys.addAll(newKeys(remote, remoteRead));
            String key = keys.poll(); // one key a step, so that each goes to the window in front after the last
            if (key != null) {
                press(frontWindow(top), key);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("key " + key + " -> focus: " + describe(frontWindow(top).findFocus()));
                lastShot = 0;
            }
            View root = frontWindow(top);
            StringBuilder texts = new StringBuilder();
            collectTexts(top.getWindow().getDecorView(), texts);
            if (root != top.getWindow().getDecorView()) {
                texts.append(" || dialog: ");
                collectTexts(root, texts);
            }
            String now = top.getClass().getSimpleName() + ": " + texts;
            if (!now.equals(shown) || System.currentTimeMillis() - lastShot > 5000) {
                if (!now.equals(shown)) System.out.println(now);
                shown = now;
                lastShot = System.currentTimeMillis();
                writePng(top.getWindow().getDecorView(), root != top.getWindow().getDecorView() ? root : null, png);
            }
        }
        api.stop();
    }

    /** Complete lines appended to the remote file since the last read (from the start again if it was cut). */
    private static List<String> newKeys(Path file, long[] read) throws IOException {
        byte[] all = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
        if (all.length < read[0]) read[0] = 0;
        int end = all.length;
        while (end > read[0] && all[end - 1] != '\n') end--;
        List<String> keys = new ArrayList<>();
        for (String line : new String(all, (int) read[0], end - (int) read[0], StandardCharsets.UTF_8).split("\n")) {
            if (!line.isBlank()) keys.add(line.trim().toLowerCase(Locale.ROOT));
        }
        read[0] = end;
        return keys;
    }

    /**
     * Delivers a key to the window in front as a TV's input does: down, then up. An arrow that the screen does not take
     * moves focus to the next view that way, or gives the screen its default focus when nothing has focus yet. "longok"
     * is the repeated key-down that a held OK sends, then its release.
     */
    private static void press(View window, String key) {
        int code = key.matches("\\d") ? KeyEvent.KEYCODE_0 + (key.charAt(0) - '0')
                : key.equals("longok") ? KeyEvent.KEYCODE_DPAD_CENTER : KEYS.getOrDefault(key, KeyEvent.KEYCODE_UNKNOWN);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("unknown key " + key);
            return;
        }
        long now = SystemClock.uptimeMillis();
        boolean taken = window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, key.equals("longok") ? 1 : 0));
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (taken || direction == 0) return;
        View focused = window.findFocus();
        if (focused == null) {
            window.restoreDefaultFocus();
        } else {
            View to = focused.focusSearch(direction);
            if (to != null) to.requestFocus(direction);
        }
    }

    /** The system's download service: fetches each download that the app queued, then completes it. */
    private static void serveDownloads(DownloadManager downloads) throws IOException {
        List<Long> queued = new ArrayList<>();
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    queued.add(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
                }
            }
        }
        for (long id : queued) {
            File file = AppTestSupport.completeDownload(downloads, id, DownloadManager.STATUS_SUCCESSFUL);
            System.out.println("download " + id + " done: " + file + " (" + file.length() + " bytes)");
        }
    }

    /** The window in front: the top activity's open dialog, or else the activity's own. */
    private static View frontWindow(Activity top) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog != null ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return dialog != null && dialog.isShowing() && owner == top ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
    }

    /** The focused view: its class, id and texts. */
    private static String describe(View view) {
        if (view == null) return "nothing";
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            id = " #" + view.getId();
        }
        StringBuilder texts = new StringBuilder();
        View selected = view instanceof AdapterView ? ((AdapterView<?>) view).getSelectedView() : null;
        collectTexts(selected != null ? selected : view, texts);
        return view.getClass().getSimpleName() + id + (selected != null ? " selected" : "") + (texts.length() > 0 ? " \"" + texts + "\"" : "");
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(out.length() == 0 ? "" : " | ").append(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    private static void writePng(View screen, View dialog, String path) throws Exception {
        if (screen.getWidth() == 0 || screen.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        screen.draw(canvas);
        if (dialog != null && dialog.getWidth() > 0) {
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
