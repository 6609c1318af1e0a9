package app.update;

import android.view.View;

import dialog.ActionDialog;

import kotlin.jvm.functions.Function0;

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
                ((Function0) this.holder.homeTask).invoke();
                return;
            case 1:
                ActionDialog dialog = this.holder;
                ((BackgroundTask) dialog.backgroundTask).invoke();
                dialog.clearTask();
                return;
            case 2:
                ActionDialog dialog2 = this.holder;
                ((BackgroundTask) dialog2.downloadTask).invoke();
                dialog2.clearTask();
                return;
            case 3:
                ((Function0) this.holder.homeTask).invoke();
                return;
            case 4:
                ((Function0) this.holder.homeTask).invoke();
                return;
            default:
                ActionDialog dialog3 = this.holder;
                ((BackgroundTask) dialog3.backgroundTask).invoke();
                dialog3.clearTask();
                return;
        }
    }
}
