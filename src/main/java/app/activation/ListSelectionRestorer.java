package app.activation;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Restaura a seleção de lista do ListView interno de um AlertDialog após onShow.
 *
 * Soluciona: após dialog.show(), define choiceMode como NONE, aplica um drawable
 * de seleção customizado e seleciona o item correto via setSelection.
 */
public final class ListSelectionRestorer implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final NativeHomeActivity activity;
    public final int selection;

    public ListSelectionRestorer(AlertDialog alertDialog,
                                 NativeHomeActivity nativeHomeActivity,
                                 int selectedIndex) {
        this.dialog = alertDialog;
        this.activity = nativeHomeActivity;
        this.selection = selectedIndex;
    }

    /**
     * Runs only after the dialog is shown, once its list exists.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ListView listView = this.dialog.getListView();
        // Choice mode is turned off so the list keeps no checked item. The highlight comes only
        // from the custom selector and the selection set next.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setSelector(this.activity.getDrawable(2131230844));
        listView.setSelection(this.selection);
    }
}
