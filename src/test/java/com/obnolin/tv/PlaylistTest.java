package com.obnolin.tv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the playlist picker, the PIN of a protected playlist, and set-default with the catalog reloaded. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends AppTestSupport {

    private NativeHomeActivity home;

    /** Opens the picker from the Playlists tab and returns its list. */
    private ListView openPicker() {
        home._btnPlaylists.performClick();
        waitUntil(() -> false, 2);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        collect(picker.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().startsWith("Selecionar playlist"));
        return picker.getListView();
    }

    /** Picks the protected playlist, types the PIN into the PIN dialog and presses "Aplicar". */
    private void applyProtectedWithPin(String pin) {
        ListView list = openPicker();
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitUntil(() -> false, 2);
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = pinDialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(pin);
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> false, 2);
    }

    private boolean setDefaultCalled() {
        return api.requests().stream().anyMatch(r -> r.matches("POST /api/v1/playlists/\\d+/set-default"));
    }

    @Test
    public void pickerListsPlaylistsAndAppliesProtectedOneOnlyWithItsPin() {
        home = HomeTest.openImportedHome(this);
        String deviceId = api.deviceIds().get(0);
        long protectedId = api.playlistId(deviceId, "Lista Protegida");

        ListView list = openPicker();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(String.valueOf(list.getAdapter().getItem(i)));
        assertEquals(List.of("Lista Principal (padrão)", "Lista Compartilhada (Compartilhada)", "Lista Protegida [PIN]"), labels);
        ShadowDialog.getLatestDialog().dismiss();

        // not six digits: refused by the app before any request
        for (String pin : new String[] {"12345", "12a456"}) {
            applyProtectedWithPin(pin);
            assertEquals("PIN invalido. Use 6 digitos.", home._statusText.getText().toString());
        }
        assertFalse(setDefaultCalled());

        // a wrong PIN: the API's detail shows and the playlist stays as it was
        applyProtectedWithPin("654321");
        waitFor("the refusal", () -> home._statusText.getText().toString().equals("PIN invalido."), 200);
        assertEquals(api.playlistId(deviceId, "Lista Principal"), api.defaultPlaylistId(deviceId));

        // the right PIN: set-default, then home reloads the catalog and imports the protected playlist
        applyProtectedWithPin(ApiStandIn.DEFAULT_PIN);
        waitFor("home on the protected playlist", () -> home._activePlaylist.playlistId == protectedId
                && home._syncOverlay.getVisibility() == View.GONE && !home._loadingInProgress
                && HomeTest.listSize(home) == 26, 400);
        assertEquals(protectedId, api.defaultPlaylistId(deviceId));
        assertTrue(home._statusText.getText().toString(),
                home._statusText.getText().toString().startsWith("Playlist: Lista Protegida | Frequência: A cada 3 dias"));
    }
}
