/*
 * Builds a vertical layout of a title, a message and a row of buttons, and chooses their texts and
 * buttons from the state's runtime type. Every button gets a ClickHandler bound to this dialog and
 * a number that tells it which button was pressed. While a download runs, setProgress rewrites the
 * message in place, and clearTask dismisses the dialog only while it is showing.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sync.model.AppVersionResponse;
import app.update.CheckError;
import app.update.ClickHandler;
import app.update.Downloaded;
import app.update.UpdateAvailable;
import app.update.UpdateError;
import app.update.UpdateProgress;
import app.update.UpdateState;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * The app update dialog for one state. Its buttons are ClickHandlers: homeTask is the state's own
 * action (update, install or retry), backgroundTask closes ("Depois"/"Fechar") and downloadTask
 * cancels a running download.
 */
public final class ActionDialog extends Dialog {
    public final UpdateState state;
    public final Function0 homeTask;
    public final Function0 backgroundTask;
    public final Function0 downloadTask;
    public final TextView messageView;

    public ActionDialog(Context context, UpdateState state, Function0 homeTask, Function0 backgroundTask, Function0 downloadTask) {
        super(context);
        this.state = state;
        this.homeTask = homeTask;
        this.backgroundTask = backgroundTask;
        this.downloadTask = downloadTask;
        // 24 density-independent pixels in device pixels: at density 2.0 this is 48 px, and the
        // message gets half of it, 24 px, above and below.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setTextSize(20f);
        this.messageView = new TextView(context);
        this.messageView.setPadding(0, padding / 2, 0, padding / 2);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(titleView);
        root.addView(this.messageView);
        root.addView(buttons);
        if (state instanceof UpdateAvailable) {
            AppVersionResponse info = ((UpdateAvailable) state).info;
            titleView.setText("Atualizacao disponivel");
            String notes = info.releaseNotes;
            // The notes follow a blank line only when they are neither null nor blank; version
            // "2.1" with null notes shows just "Nova versao 2.1".
            this.messageView.setText("Nova versao " + info.latestVersion + (notes == null || StringsKt.isBlank(notes) ? "" : "\n\n" + notes));
            addButton(buttons, "Atualizar", 0);
            addButton(buttons, "Depois", 1);
        } else if (state instanceof UpdateProgress) {
            titleView.setText("Baixando atualizacao");
            // The first text comes from setProgress, so it matches the later updates to the same
            // dialog.
            setProgress((UpdateProgress) state);
            addButton(buttons, "Cancelar", 2);
        } else if (state instanceof Downloaded) {
            titleView.setText("Download concluido");
            this.messageView.setText("A nova versao esta pronta para instalar.");
            addButton(buttons, "Instalar", 3);
            addButton(buttons, "Depois", 1);
        } else {
            titleView.setText("Atualizacao");
            this.messageView.setText(state instanceof UpdateError ? ((UpdateError) state).message : state instanceof CheckError ? ((CheckError) state).message : "");
            // The retry button appears only when a home task was given, while "Fechar" is always
            // added.
            if (homeTask != null) {
                addButton(buttons, "Tentar novamente", 4);
            }
            addButton(buttons, "Fechar", 5);
        }
        setContentView(root);
    }

    private void addButton(LinearLayout buttons, String text, int kind) {
        Button button = new Button(getContext());
        button.setText(text);
        // Both "Depois" buttons pass 1, so a single handler number covers that button in two
        // states.
        button.setOnClickListener(new ClickHandler(this, kind));
        buttons.addView(button);
    }

    /** Shows a newer progress in an open download dialog. */
    public final void setProgress(UpdateProgress progress) {
        // The percent is shown as given: 42 reads "Baixando nova versao... 42%".
        this.messageView.setText("Baixando nova versao... " + progress.percent + "%");
    }

    /** Closes the dialog once its task has run. */
    public final void clearTask() {
        if (isShowing()) {
            dismiss();
        }
    }
}
