/*
 * Handles D-pad and Enter keys on the home screen, with mode choosing the behavior. Mode 0 serves
 * the row of category buttons, 1 moves focus to the channel list, 2 serves the channel list, and
 * any other value opens the search keyboard. Returning true consumes the key; false leaves it to
 * the system's default handling. Activity fields that are still unset raise Kotlin's
 * uninitialized-property exception.
 */
package app.activation;

import android.view.KeyEvent;
import android.view.View;

import com.obnolin.tv.R;
import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.sync.model.CatalogItem;
import kotlin.jvm.internal.Intrinsics;

public final class NavKeyListener implements View.OnKeyListener {
    /**
     * Selects which of the four key handlers below runs; the activity supplies the views and
     * actions each one uses.
     */
    public final int mode;
    public final NativeHomeActivity activity;

    public NavKeyListener(NativeHomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        NativeHomeActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                // Center or Enter on key down acts on the focused button's id. Three ids select a
                // content type by its string, the playlists button opens the picker, and any other
                // id is left unhandled.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    int id = view.getId();
                    if (id == R.id.btnLive) {
                        activity.selectType("live");
                    } else if (id == R.id.btnMovies) {
                        activity.selectType("movie");
                    } else if (id == R.id.btnSeries) {
                        activity.selectType("series");
                    } else {
                        if (id != R.id.btnPlaylists) {
                            return false;
                        }
                        activity.showPlaylistPicker();
                    }
                    return true;
                }
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Left and right move focus one step along the fixed order Live, Movies,
                    // Series, Playlists. The ends do not wrap: Left on Live and Right on Playlists
                    // return false and fall through to the default handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        int id = view.getId();
                        if (id == R.id.btnMovies) {
                            View liveButton = activity._btnLive;
                            if (liveButton != null) {
                                liveButton.requestFocus();
                                return true;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnLive");
                            throw null;
                        }
                        if (id == R.id.btnSeries) {
                            View moviesButton = activity._btnMovies;
                            if (moviesButton != null) {
                                moviesButton.requestFocus();
                                return true;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnMovies");
                            throw null;
                        }
                        if (id != R.id.btnPlaylists) {
                            return false;
                        }
                        View seriesButton = activity._btnSeries;
                        if (seriesButton != null) {
                            seriesButton.requestFocus();
                            return true;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("btnSeries");
                        throw null;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        int id = view.getId();
                        if (id == R.id.btnLive) {
                            View moviesButton = activity._btnMovies;
                            if (moviesButton != null) {
                                moviesButton.requestFocus();
                                return true;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnMovies");
                            throw null;
                        }
                        if (id == R.id.btnMovies) {
                            View seriesButton = activity._btnSeries;
                            if (seriesButton != null) {
                                seriesButton.requestFocus();
                                return true;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnSeries");
                            throw null;
                        }
                        if (id != R.id.btnSeries) {
                            return false;
                        }
                        View playlistsButton = activity._btnPlaylists;
                        if (playlistsButton != null) {
                            playlistsButton.requestFocus();
                            return true;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("btnPlaylists");
                        throw null;
                    }
                }
                // Key-up events and other keys are not consumed in this mode.
                return false;
            }
            case 1: {
                // Only Right on key down is taken; every other key keeps its default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    View channelsRecycler = activity.channelsRecycler;
                    if (channelsRecycler != null) {
                        channelsRecycler.requestFocus();
                        return true;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
                return false;
            }
            case 2: {
                // Left on key down sends focus back to the groups list.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    View groupsRecycler = activity.groupsRecycler;
                    if (groupsRecycler != null) {
                        groupsRecycler.requestFocus();
                        return true;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("groupsRecycler");
                    throw null;
                }
                // Center and Enter are consumed on key down but acted on only at key up, so one
                // press triggers one action.
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Other actions, such as ACTION_MULTIPLE, are passed on.
                if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                // A set flag makes this release do nothing except clear the flag, so the next
                // release opens the channel as usual.
                if (activity.favoriteKeyHeld) {
                    activity.favoriteKeyHeld = false;
                    return true;
                }
                // The focused channel's id is stored as the selection before the click handler
                // runs. With no focused channel, the key is not consumed.
                CatalogItem focusedChannel = activity.getFocusedChannel();
                if (focusedChannel != null) {
                    activity.selectedContentId = focusedChannel.id;
                    activity.onChannelClick(focusedChannel);
                    return true;
                }
                return false;
            }
            default: {
                // Unlike the other modes, this one acts on key up, and key down keeps its default
                // handling.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    activity.showSearchKeyboard();
                    return true;
                }
                return false;
            }
        }
    }
}
