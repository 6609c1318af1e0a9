package app.activation;

import android.view.View;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Focus listener of the home tabs (kind 2): a focus change redraws which tab is selected.
 */
public final class TabFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final NativeHomeActivity activity;

    public TabFocusListener(int kind, NativeHomeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        this.activity.updateTabSelection();
    }
}
