/*
 * Runs on the UI thread and either turns an update state into the home screen's update dialog or
 * moves focus to a tab. The activity's updateState field holds the dialog left open by an earlier
 * run. Each new state does one of three things: it updates that dialog in place, cancels it and
 * launches the package installer, or replaces it with a new ActionDialog whose main action depends
 * on the state.
 */
package app.activation;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.update.CheckError;
import app.update.Downloaded;
import app.update.Installing;
import app.update.ReadyState;
import app.update.UpdateAvailable;
import app.update.UpdateProgress;
import app.update.UpdateState;

import dialog.ActionDialog;

import kotlin.jvm.functions.Function0;

/**
 * UI-thread steps of the home screen. Kind 13 shows an update state (args: state, activity); kind 16
 * gives focus to the selected tab (args: activity, tab).
 */
public final class HomeUiTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Kind comes first in this constructor, before the two arguments.
     */
    public HomeUiTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13: {
                UpdateState state = (UpdateState) this.first;
                NativeHomeActivity activity = (NativeHomeActivity) this.second;
                // the start of a check and a failed check show nothing
                if (state instanceof ReadyState || state instanceof CheckError) {
                    return;
                }
                // This is the dialog stored by an earlier run, or null when none is open.
                Dialog current = activity.updateState;
                // a newer progress goes into the open download dialog
                if (state instanceof UpdateProgress && current instanceof ActionDialog
                        && ((ActionDialog) current).state instanceof UpdateProgress) {
                    ((ActionDialog) current).setProgress((UpdateProgress) state);
                    return;
                }
                // Every remaining state replaces the dialog, so the old one is cancelled and the
                // field is cleared before anything new is stored.
                if (current != null) {
                    current.cancel();
                }
                activity.updateState = null;
                // Installing opens no dialog. The APK is shared through the FileProvider authority
                // built from the package name plus ".fileprovider", and the installer is granted
                // read permission on that URI.
                if (state instanceof Installing) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri apk = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", ((Installing) state).apkFile);
                    intent.setDataAndType(apk, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                    return;
                }
                Function0 home;
                // An available update gets a NativeHomeTask of kind 0. A finished download gets a
                // task that passes an Installing state for the same APK to the update manager's
                // listener.
                if (state instanceof UpdateAvailable) {
                    home = new NativeHomeTask(activity, state, 0);
                } else if (state instanceof Downloaded) {
                    Installing installing = new Installing(((Downloaded) state).apkFile);
                    home = () -> activity.updateManager.listener.invoke(installing);
                } else {
                    // a download's progress and its error keep the offer's download task: the error retries it
                    home = current instanceof ActionDialog && ((ActionDialog) current).homeTask instanceof NativeHomeTask
                            ? ((ActionDialog) current).homeTask : null;
                }
                // The dialog is stored in updateState, so a later UpdateProgress finds it and
                // updates it in place instead of replacing it.
                ActionDialog dialog = new ActionDialog(activity, state, home, new BackgroundTask(activity, 1), new BackgroundTask(activity, 2));
                activity.updateState = dialog;
                dialog.show();
                return;
            }
            // Every kind other than 13 takes this branch. Only second is read here, and it must be
            // a View.
            default: {
                ((View) this.second).requestFocus();
                return;
            }
        }
    }
}
