/*
 * Routes a click on an action dialog to one of its tasks by a fixed kind: kinds 0, 3 and 4 run the
 * home task, 2 runs the download task, and 1 and any other value run the background task.
 */
package app.update;

import android.view.View;

import dialog.ActionDialog;

import app.activation.BackgroundTask;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final ActionDialog dialog;

    public ClickHandler(ActionDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.dialog.homeTask.invoke();
                return;
            case 1:
                ((BackgroundTask) this.dialog.backgroundTask).invoke();
                // clearTask is called only after the background and download tasks, never after
                // the home task.
                this.dialog.clearTask();
                return;
            case 2:
                ((BackgroundTask) this.dialog.downloadTask).invoke();
                this.dialog.clearTask();
                return;
            case 3:
                this.dialog.homeTask.invoke();
                return;
            case 4:
                this.dialog.homeTask.invoke();
                return;
            default:
                ((BackgroundTask) this.dialog.backgroundTask).invoke();
                this.dialog.clearTask();
                return;
        }
    }
}
