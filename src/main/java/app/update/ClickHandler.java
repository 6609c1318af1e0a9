package app.update;

import android.view.View;

import dialog.ActionDialog;

import app.activation.NativeHomeTask;

import app.activation.BackgroundTask;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final ActionDialog holder;

    public ClickHandler(ActionDialog dialog, int i) {
        this.kind = i;
        this.holder = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((NativeHomeTask) this.holder.homeTask).invoke();
                return;
            case 1:
                ActionDialog dialog = this.holder;
                ((BackgroundTask) dialog.backgroundTask).runTask();
                dialog.clearTask();
                return;
            case 2:
                ActionDialog dialog2 = this.holder;
                ((BackgroundTask) dialog2.downloadTask).runTask();
                dialog2.clearTask();
                return;
            case 3:
                ((NativeHomeTask) this.holder.homeTask).invoke();
                return;
            case 4:
                ((NativeHomeTask) this.holder.homeTask).invoke();
                return;
            default:
                ActionDialog dialog3 = this.holder;
                ((BackgroundTask) dialog3.backgroundTask).runTask();
                dialog3.clearTask();
                return;
        }
    }
}
