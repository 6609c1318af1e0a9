/*
 * Key handling shared by channel favorite buttons (kind 0) and group rows (any other kind), with
 * target and payload cast according to kind. Kind 0 forwards up and down key-downs to the channel
 * adapter's onNavigate with the holder's current position. Other kinds turn select or Enter into a
 * group selection.
 */
package app.activation;

import android.view.KeyEvent;
import android.view.View;

import app.remote.GroupsAdapter;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemKeyListener implements View.OnKeyListener {
    public final RecyclerView.Adapter target;
    public final int kind;
    public final Object payload;

    public ItemKeyListener(RecyclerView.Adapter target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0:
                ChannelViewHolder holder = (ChannelViewHolder) this.payload;
                ChannelAdapter adapter = (ChannelAdapter) this.target;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return ((Boolean) adapter.onNavigate.invoke(Integer.valueOf(holder.getBindingAdapterPosition()), Integer.valueOf(1))).booleanValue();
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return ((Boolean) adapter.onNavigate.invoke(Integer.valueOf(holder.getBindingAdapterPosition()), Integer.valueOf(-1))).booleanValue();
                }
                // Returning false leaves every other key, left and right included, to default
                // handling.
                return false;
            default:
                boolean isSelectKey = false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    isSelectKey = true;
                }
                if (!isSelectKey) {
                    return false;
                }
                // The key-down is consumed but ignored, so the group is selected once, on release,
                // and the repeated key-downs of a held key select nothing.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                ((ChannelActionCallback) ((GroupsAdapter) this.target).onGroupSelected).invoke((String) this.payload);
                return true;
        }
    }
}
