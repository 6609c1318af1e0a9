package app.activation;

import android.view.KeyEvent;
import android.view.View;

import com.obnolin.tv.R;
import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.sync.model.CatalogItem;
import kotlin.jvm.internal.Intrinsics;

/**
 * Key handling chosen by mode: 0 for the Live/Movies/Series/Playlists buttons, 1 moves right into
 * channelsRecycler, 2 is for the channel list, and any other value opens the search keyboard.
 */
public final class NavKeyListener implements View.OnKeyListener {
    public final int mode;
    public final NativeHomeActivity activity;

    public NavKeyListener(NativeHomeActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        NativeHomeActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int noValue = NativeHomeActivity.NO_VALUE;
                // Action 0 is ACTION_DOWN; key codes 23 and 66 are DPAD_CENTER and ENTER, 21 and
                // 22 are DPAD_LEFT and DPAD_RIGHT.
                if (keyEvent.getAction() == 0 && (keyCode == 23 || keyCode == 66)) {
                    int id = view.getId();
                    if (id == R.id.btnLive) {
                        mainActivity.selectType("live");
                    } else if (id == R.id.btnMovies) {
                        mainActivity.selectType("movie");
                    } else if (id == R.id.btnSeries) {
                        mainActivity.selectType("series");
                    } else {
                        // Unknown views return false so the default key handling still runs.
                        if (id != R.id.btnPlaylists) {
                            return false;
                        }
                        mainActivity.showPlaylistPicker();
                    }
                    return true;
                }
                if (keyEvent.getAction() == 0) {
                    // Left steps through Playlists → Series → Movies → Live; on btnLive the event
                    // is not consumed.
                    if (keyCode == 21) {
                        int id2 = view.getId();
                        if (id2 == R.id.btnMovies) {
                            View button = mainActivity._btnLive;
                            if (button != null) {
                                button.requestFocus();
                                return true;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnLive");
                            throw null;
                        }
                        if (id2 == R.id.btnSeries) {
                            View button2 = mainActivity._btnMovies;
                            if (button2 != null) {
                                button2.requestFocus();
                                return true;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnMovies");
                            throw null;
                        }
                        if (id2 != R.id.btnPlaylists) {
                            return false;
                        }
                        View button3 = mainActivity._btnSeries;
                        if (button3 != null) {
                            button3.requestFocus();
                            return true;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("btnSeries");
                        throw null;
                    }
                    // Right steps through Live → Movies → Series → Playlists; on btnPlaylists the
                    // event is not consumed.
                    if (keyCode == 22) {
                        int id3 = view.getId();
                        if (id3 == R.id.btnLive) {
                            View button4 = mainActivity._btnMovies;
                            if (button4 != null) {
                                button4.requestFocus();
                                return true;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnMovies");
                            throw null;
                        }
                        if (id3 == R.id.btnMovies) {
                            View button5 = mainActivity._btnSeries;
                            if (button5 != null) {
                                button5.requestFocus();
                                return true;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnSeries");
                            throw null;
                        }
                        if (id3 != R.id.btnSeries) {
                            return false;
                        }
                        View button6 = mainActivity._btnPlaylists;
                        if (button6 != null) {
                            button6.requestFocus();
                            return true;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("btnPlaylists");
                        throw null;
                    }
                }
                return false;
            }
            case 1: {
                int noValue = NativeHomeActivity.NO_VALUE;
                if (keyEvent.getAction() == 0 && keyCode == 22) {
                    View recyclerView = mainActivity.channelsRecycler;
                    if (recyclerView != null) {
                        recyclerView.requestFocus();
                        return true;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
                return false;
            }
            case 2: {
                int noValue = NativeHomeActivity.NO_VALUE;
                if (keyEvent.getAction() == 0 && keyCode == 21) {
                    View recyclerView2 = mainActivity.groupsRecycler;
                    if (recyclerView2 != null) {
                        recyclerView2.requestFocus();
                        return true;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("groupsRecycler");
                    throw null;
                }
                // Center and Enter are consumed on key down but acted on only on key up (action
                // 1).
                if (keyCode != 23 && keyCode != 66) {
                    return false;
                }
                if (keyEvent.getAction() == 0) {
                    return true;
                }
                if (keyEvent.getAction() != 1) {
                    return false;
                }
                // While favoriteKeyHeld is set, the release only clears the flag and opens no
                // channel.
                if (mainActivity.favoriteKeyHeld) {
                    mainActivity.favoriteKeyHeld = false;
                    return true;
                }
                CatalogItem focusedChannel = mainActivity.getFocusedChannel();
                if (focusedChannel != null) {
                    // The selected id is stored before onChannelClick is called.
                    mainActivity.selectedContentId = focusedChannel.id;
                    mainActivity.onChannelClick(focusedChannel);
                    return true;
                }
                return false;
            }
            default: {
                int noValue = NativeHomeActivity.NO_VALUE;
                // Acts only on release; the matching key down is not consumed here.
                if ((keyCode == 23 || keyCode == 66) && keyEvent.getAction() == 1) {
                    mainActivity.showSearchKeyboard();
                    return true;
                }
                return false;
            }
        }
    }
}
