/*
 * Binds CatalogItem rows to a RecyclerView, showing title, group and type, VOD watch progress,
 * favorite state, selection and a logo loaded off the main thread. Its public item list, favorite
 * set, selected id and progress map are read at bind time, so a change shows only when rows are
 * rebound. Each bound row wires its click, long-click, focus and key listeners back to the five
 * callbacks given at construction. Logo bitmaps go through a thread pool and cache that every
 * instance shares.
 */
package app.activation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.sync.model.CatalogItem;
import app.sync.model.ContinueWatchingItem;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.recyclerview.widget.RecyclerView;

public final class ChannelAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter instance shares it, along with the executor and cache below.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most four logo loads run at once; further loads wait in this pool's queue.
     */
    public static final ExecutorService imageExecutor = Executors.newFixedThreadPool(4);
    // LRU cache: stores up to 96 bitmaps in memory at a time
    public static final BitmapCache thumbnailCache = new BitmapCache(96);

    public final kotlin.jvm.functions.Function1 onItemSelected;
    public final kotlin.jvm.functions.Function1 onItemFocused;
    public final kotlin.jvm.functions.Function1 onItemOpened;
    public final kotlin.jvm.functions.Function1 onItemFavorited;
    public final kotlin.jvm.functions.Function2 onNavigate;
    /**
     * Read on every bind and count; the empty defaults let the adapter draw zero rows before any
     * data arrives.
     */
    public List items = kotlin.collections.CollectionsKt.emptyList();
    public Set favorites = kotlin.collections.SetsKt.emptySet();
    /**
     * Id of the row drawn as selected; null matches no row.
     */
    public String selectedId;
    /**
     * Continue-watching progress keyed by content id, consulted only for movie and series rows.
     */
    public Map continueWatching = kotlin.collections.MapsKt.emptyMap();

    public ChannelAdapter(ChannelActionCallback onSelected, ChannelActionCallback onFocused, ChannelActionCallback onOpened, ChannelActionCallback onFavorited, ScrollCallback onNavigate) {
        super();
        this.onItemSelected = onSelected;
        this.onItemFocused = onFocused;
        this.onItemOpened = onOpened;
        this.onItemFavorited = onFavorited;
        this.onNavigate = onNavigate;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        ChannelViewHolder chHolder = (ChannelViewHolder) holder;
        CatalogItem item = (CatalogItem) this.items.get(index);
        String title = item.title;
        // Blank titles and groups fall back to fixed labels and a blank type shows as live, so a
        // row never renders empty text; for example, group Sports with a blank type reads "Sports
        // | live".
        if (kotlin.text.StringsKt.isBlank(title)) {
            title = "Sem titulo";
        }
        chHolder.titleText.setText(title);

        String group = item.groupName;
        if (kotlin.text.StringsKt.isBlank(group)) {
            group = "Sem grupo";
        }
        String type = item.type;
        String subtitle = group + " | " + (kotlin.text.StringsKt.isBlank(type) ? "live" : type);
        chHolder.groupText.setText(subtitle);

        // Progress is shown only for movie or series rows, in any letter case, whose entry has a
        // positive duration and position. Every other row hides detailsRow explicitly, because a
        // recycled holder may still be showing the previous row's details.
        boolean isVod = type.equalsIgnoreCase("movie") || type.equalsIgnoreCase("series");
        String id = item.id;
        if (isVod) {
            ContinueWatchingItem progress = (ContinueWatchingItem) this.continueWatching.get(id);
            if (progress != null && progress.durationSeconds > 0 && progress.positionSeconds > 0) {
                // The percent is clamped first, so 150 gives a full bar of 1000 and the label
                // 100%.
                double normalizedPercent = kotlin.ranges.RangesKt.coerceIn(progress.progressPercent, 0.0d, 100.0d);
                // (int)(10.0 * 42.5) gives 425 before coerceIn with bounds 0 and 1000, while the
                // label truncates to 42.
                int bar = kotlin.ranges.RangesKt.coerceIn((int) (10.0d * normalizedPercent), 0, 1000);
                chHolder.progressBar.setProgress(bar);
                int pct = (int) normalizedPercent;
                // Example: 42.5 percent, position 3725 and duration 5400 give "42% • 1:02:05 /
                // 1:30:00".
                String text = pct + "% \u2022 " + ChannelAdapter.formatDuration(progress.positionSeconds) + " / " + ChannelAdapter.formatDuration(progress.durationSeconds);
                chHolder.progressText.setText(text);
                chHolder.detailsRow.setVisibility(View.VISIBLE);
            } else {
                chHolder.detailsRow.setVisibility(View.GONE);
            }
        } else {
            chHolder.detailsRow.setVisibility(View.GONE);
        }

        String logoUrlStr = item.logoUrl;
        String trimmedLogoUrl = logoUrlStr != null ? kotlin.text.StringsKt.trim((CharSequence) logoUrlStr).toString() : null;
        final String logoVal = trimmedLogoUrl == null ? "" : trimmedLogoUrl;

        ImageView thumb = chHolder.thumbnail;
        // The placeholder is set on every bind before any load, so a recycled thumbnail does not
        // keep another row's logo. The tag records which trimmed URL this view was bound to.
        thumb.setImageResource(android.R.drawable.ic_menu_report_image);
        thumb.setTag(logoVal);

        // A null or whitespace-only logo URL leaves the placeholder and starts no load.
        if (!kotlin.text.StringsKt.isBlank(logoVal)) {
            // Use the cached bitmap if present; otherwise load it on the image executor
            Bitmap cached = (Bitmap) thumbnailCache.get(logoVal);
            if (cached != null) {
                thumb.setImageBitmap(cached);
            } else {
                // On a cache miss, a kind 3 HomeStepTask is queued on the shared pool with the URL
                // and this ImageView.
                Runnable task = new HomeStepTask(this, logoVal, thumb, 3);
                imageExecutor.execute(task);
            }
        }

        // Selection and favorite state are both compared by content id. Favorites show a filled
        // heart at full opacity, and other rows show an outline at 0.85.
        boolean isSelected = id.equals(this.selectedId);
        View itemView = chHolder.itemView;
        itemView.setSelected(isSelected);

        boolean isFav = this.favorites.contains(id);
        String favText = isFav ? "♥" : "♡";
        chHolder.favoriteButton.setText(favText);
        chHolder.favoriteButton.setAlpha(isFav ? 1.0f : 0.85f);

        // Pressing right moves focus to the view whose id matches the favorite button that
        // ChannelViewHolder looks up.
        itemView.setNextFocusRightId(2131362067);
        // Listeners are recreated on every bind, so each one captures the item now in this row
        // rather than whatever the holder showed before.
        itemView.setOnClickListener(new ItemClickListener(this, item, 0));
        chHolder.favoriteButton.setOnClickListener(new ItemClickListener(this, item, 1));
        // This listener gets the holder, not the item, so navigation reads holder.getBindingAdapterPosition() when the key
        // is pressed.
        chHolder.favoriteButton.setOnKeyListener(new ItemKeyListener(this, chHolder, 0));
        itemView.setOnFocusChangeListener(new ItemFocusListener(this, item));
        itemView.setOnLongClickListener(new ItemLongClickListener(this, item));
        // The row's key listener also handles select, Enter and Menu, while the favorite button's
        // listener handles only up and down.
        itemView.setOnKeyListener(new ItemDpadKeyListener(this, chHolder, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(2131558463, parent, false);
        kotlin.jvm.internal.Intrinsics.checkNotNull(rowView);
        return new ChannelViewHolder(rowView);
    }

    /**
     * Formats seconds as H:MM:SS from one hour up and as MM:SS below that, with negatives clamped
     * to zero: 3725 gives 1:02:05, 125 gives 02:05 and -5 gives 00:00.
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(s)}, 3));
        }
        return String.format("%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(m), Integer.valueOf(s)}, 2));
    }
}
