/*
 * Shows focus on a channel row and reports newly focused items through the host's onItemFocused;
 * losing focus only restores the dimmed look.
 */
package app.activation;

import android.view.View;

import app.sync.model.CatalogItem;

public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final ChannelAdapter host;
    public final CatalogItem item;

    public ItemFocusListener(ChannelAdapter host, CatalogItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Reset any running animation and scale; focus is shown through alpha and elevation
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        // Focused rows are fully opaque and lifted 6 px in translationZ, while unfocused rows drop
        // to 0.96 alpha with no lift.
        view.setAlpha(hasFocus ? 1f : 0.96f);
        view.setTranslationZ(hasFocus ? 6f : 0f);
        if (hasFocus) {
            this.host.onItemFocused.invoke(this.item);
        }
    }
}
