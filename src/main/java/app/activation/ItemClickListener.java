/*
 * Handles clicks on channel rows, their favorite buttons and group rows. Kind 0 selects and then
 * opens the channel, kind 1 toggles its favorite, and any other kind reports the group name.
 */
package app.activation;

import android.view.View;

import app.remote.GroupsAdapter;
import app.sync.model.CatalogItem;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final Object item;

    public ItemClickListener(RecyclerView.Adapter target, Object item, int kind) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind){
            case 0 :
                ChannelAdapter adapter = (ChannelAdapter)this.target;
                CatalogItem item = (CatalogItem)this.item;
                adapter.onItemSelected.invoke(item);
                adapter.onItemOpened.invoke(item);
                break;
            case 1:
                 ((ChannelAdapter)this.target).onItemFavorited.invoke((CatalogItem) this.item);
                break;
            default:
                 ((ChannelActionCallback) ((GroupsAdapter)this.target).onGroupSelected).invoke((String) this.item);
                 break;
        }
    }
}
