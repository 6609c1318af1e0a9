/*
 * Binds a list of group names to inflated item_group rows. Each row shows the group's count from a
 * map keyed by name, and the row whose name equals selectedGroup is marked as selected. items,
 * counts and selectedGroup are plain fields read at bind time, so a change shows only on rows
 * bound afterwards.
 */
package app.remote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolin.tv.R;

import app.activation.GroupViewHolder;
import app.activation.ItemClickListener;
import app.activation.ItemKeyListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Groups list of the home screen: each row shows the group name and its count, the selected group
 * is marked, and a click or a released OK hands the group name to onGroupSelected.
 */
public final class GroupsAdapter extends RecyclerView.Adapter {
    public final Function1 onGroupSelected;
    /**
     * This is cast to List on every use, so it must always hold a List of Strings.
     */
    public Object items = Collections.emptyList();
    public Object selectedGroup;
    /**
     * This is cast to Map on every use and looked up by group name.
     */
    public Object counts = Collections.emptyMap();

    public GroupsAdapter(Function1 onGroupSelected) {
        this.onGroupSelected = onGroupSelected;
    }

    @Override
    public final int getItemCount() {
        return ((List) this.items).size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        String group = (String) ((List) this.items).get(position);
        groupHolder.titleText.setText(group);
        Object count = ((Map) this.counts).get(group);
        // A group missing from counts shows an empty count rather than 0.
        groupHolder.countText.setText(count != null ? String.valueOf(count) : "");
        // The name is compared with equals, so a null selectedGroup marks no row.
        groupHolder.itemView.setSelected(group.equals(this.selectedGroup));
        // Listeners are replaced on every bind, so a recycled row always reports the group it
        // currently shows.
        groupHolder.itemView.setOnClickListener(new ItemClickListener(this, group, 2));
        groupHolder.itemView.setOnKeyListener(new ItemKeyListener(this, group, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new GroupViewHolder(view);
    }
}
