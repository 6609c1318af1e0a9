/*
 * Toggles a channel's favorite on long-press through the adapter's onItemFavorited, returning true
 * so the long-press is consumed.
 */
package app.activation;

import android.view.View;

import app.sync.model.CatalogItem;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ChannelAdapter host;
    public final CatalogItem item;

    public ItemLongClickListener(ChannelAdapter host, CatalogItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.host.onItemFavorited.invoke(this.item);
        return true;
    }
}
