/*
 * Routes taps on search-dialog buttons and on the type, playlist and search controls to
 * NativeHomeActivity. Each button gets its own listener, with the action fixed by kind.
 */
package app.activation;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Kind 0 applies keyboardText as the query and closes the dialog, and kind 1 only closes it. Kinds 2
 * to 4 select a type and 5 opens the playlist picker. Any other kind focuses the search input and
 * shows the keyboard.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final NativeHomeActivity activity;
    public final int kind;

    public MenuClickListener(NativeHomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The query and input field are updated before the dialog closes. A null dialog
                // reference, for example one already cleared on dismissal, just skips the close.
                this.activity.setSearchQuery(this.activity.keyboardText);
                this.activity.syncSearchInput();
                AlertDialog dialog = this.activity._keyboardDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 1:
                AlertDialog dialog2 = this.activity._keyboardDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                break;
            case 2:
                // These are the same type strings, movie and series, that ChannelAdapter checks to
                // decide whether a row shows watch progress.
                this.activity.selectType("live");
                break;
            case 3:
                this.activity.selectType("movie");
                break;
            case 4:
                this.activity.selectType("series");
                break;
            case 5:
                this.activity.showPlaylistPicker();
                break;
            default:
                NativeHomeActivity activity = this.activity;
                View searchInput = activity._searchInput;
                // The default branch needs searchInput to be initialised and throws before setup.
                // Focus is requested before the keyboard is shown.
                if (searchInput == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                    throw null;
                }
                searchInput.requestFocus();
                activity.showSearchKeyboard();
        }
    }
}
