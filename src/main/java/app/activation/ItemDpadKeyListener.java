/*
 * Handles remote-control keys on a channel row. Up and down move the selection through the host's
 * onNavigate, select or Enter selects and then opens the row's item, and Menu toggles its
 * favorite. Only key-down events act; releases and other keys return false for default handling.
 */
package app.activation;

import android.view.KeyEvent;
import android.view.View;

import app.sync.model.CatalogItem;

public final class ItemDpadKeyListener implements View.OnKeyListener {
    public final ChannelAdapter host;
    public final ChannelViewHolder holder;
    public final CatalogItem item;

    public ItemDpadKeyListener(ChannelAdapter host, ChannelViewHolder holder, CatalogItem item) {
        this.host = host;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // The position is read at press time rather than bind time, so it stays correct after
            // rows shift. An unbound holder passes -1 through for onNavigate to handle.
            return ((Boolean) this.host.onNavigate.invoke(Integer.valueOf(this.holder.getBindingAdapterPosition()), Integer.valueOf(1))).booleanValue();
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return ((Boolean) this.host.onNavigate.invoke(Integer.valueOf(this.holder.getBindingAdapterPosition()), Integer.valueOf(-1))).booleanValue();
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            this.host.onItemSelected.invoke(this.item);
            this.host.onItemOpened.invoke(this.item);
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
            this.host.onItemFavorited.invoke(this.item);
            return true;
        } else {
            return false;
        }
    }
}
