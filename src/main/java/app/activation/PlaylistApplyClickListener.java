/*
 * Handles a tap on a row of the playlist chooser. It takes the playlist at the tapped index of
 * activity._playlists, so that list must be in the same order as the dialog rows. A playlist
 * without a PIN is applied at once with a null PIN. A protected playlist instead opens a second
 * dialog with a numeric, masked input, and PinConfirmListener gets that field and the playlist
 * when "Aplicar" is pressed. "Cancelar" just dismisses the dialog.
 */
package app.activation;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.sync.model.CatalogPlaylist;

import java.util.List;

public final class PlaylistApplyClickListener implements DialogInterface.OnClickListener {

    public final NativeHomeActivity activity;

    public PlaylistApplyClickListener(NativeHomeActivity nativeHomeActivity) {
        this.activity = nativeHomeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int item) {
        CatalogPlaylist playlist =
                (CatalogPlaylist) ((List) this.activity._playlists).get(item);
        if (playlist.isPinProtected) {
            EditText pinInput = new EditText(this.activity);
            pinInput.setHint("PIN de 6 digitos");
            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage("Informe o PIN para aplicar esta playlist.");
            builder.setTitle("Playlist protegida");
            builder.setView(pinInput);

            PinConfirmListener pinConfirmListener = new PinConfirmListener(
                    pinInput, this.activity, playlist);
            builder.setPositiveButton("Aplicar", pinConfirmListener);
            builder.setNegativeButton("Cancelar", null);

            builder.create().show();
        } else {
            this.activity.applyPlaylist(playlist, null);
        }
    }
}
