/*
 * Consumes a text playlist in the extended M3U layout one line at a time, turning each #EXTINF
 * header plus the line that follows it into a CatalogItem. Its state lives in Ref holders and
 * collections passed in by the caller, so values set while reading a header survive to the next
 * call, and the counters and entry list are shared with the caller. A header fills the title,
 * group, guide id, logo and category. The next non-blank, non-comment line completes the item,
 * bumps the counters, flushes large batches to the importer's store and sometimes reports
 * progress.
 */
package app.catalog;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.activation.ProgressListener;
import app.sync.model.CatalogItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class PlaylistParser implements Function1 {
    /**
     * True from an #EXTINF header until a URL line consumes it; while it is false, non-header
     * lines are ignored.
     */
    public final BooleanRef $headerPending;
    public final ObjectRef $titleField;
    public final ObjectRef $groupField;
    public final PlaylistImporter this$0;
    public final ObjectRef $epgId;
    public final ObjectRef $logo;
    public final ObjectRef $type;
    /**
     * Holds items not yet written to the store; it is cleared after each batch insert.
     */
    public final ArrayList $entries;
    public final IntRef $itemCounter;
    public final IntRef $movieCounter;
    public final IntRef $seriesCounter;
    public final IntRef $liveCounter;
    public final String $deviceId;
    public final long $playlistId;
    public final HashMap $attributes;
    public final ProgressListener $progressListener;
    /**
     * Read when progress is reported; this class never changes it.
     */
    public final LongRef $byteCounter;

    public PlaylistParser(BooleanRef headerPending, ObjectRef titleField, ObjectRef groupField, PlaylistImporter importer, ObjectRef epgId, ObjectRef logo,
            ObjectRef type, ArrayList entries, IntRef itemCounter, IntRef movieCounter, IntRef seriesCounter, IntRef liveCounter,
            String deviceId, long playlistId, HashMap attributes, ProgressListener progressListener,
            LongRef byteCounter) {
        this.$headerPending = headerPending;
        this.$titleField = titleField;
        this.$groupField = groupField;
        this.this$0 = importer;
        this.$epgId = epgId;
        this.$logo = logo;
        this.$type = type;
        this.$entries = entries;
        this.$itemCounter = itemCounter;
        this.$movieCounter = movieCounter;
        this.$seriesCounter = seriesCounter;
        this.$liveCounter = liveCounter;
        this.$deviceId = deviceId;
        this.$playlistId = playlistId;
        this.$attributes = attributes;
        this.$progressListener = progressListener;
        this.$byteCounter = byteCounter;
    }

    @Override
    public final Object invoke(Object raw) {
        // Casts the argument to String, so a non-String input fails with ClassCastException; the
        // Kotlin caller gets Unit back.
        this.invoke((String) raw);
        return kotlin.Unit.INSTANCE;
    }

    private void invoke(String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        var line = StringsKt.trim(raw).toString();
        // The prefix test ignores case, so "#extinf" also opens a header. Every other startsWith
        // and contains call here is case-sensitive, which is why the compared text is lowercased
        // first.
        if (StringsKt.startsWith(line, "#EXTINF", true)) {
            this.$headerPending.element = true;
            // The title is the trimmed text after the first comma, or the whole line when there is
            // no comma; e.g. "#EXTINF:-1 group-title="Filmes",Movie A" gives "Movie A".
            var commaIndex = line.indexOf(',', 0);
            String text;
            if (commaIndex == -1) {
                text = line;
            } else {
                var substring = line.substring(commaIndex + 1, line.length());
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                text = substring;
            }
            this.$titleField.element = StringsKt.trim(text).toString();
            this.$groupField.element = PlaylistImporter.Companion.extractFirstGroup(line, PlaylistImporter.Companion.getGroupTitlePattern());
            this.$epgId.element = PlaylistImporter.Companion.extractFirstGroup(line, PlaylistImporter.Companion.getTvgIdPattern());
            this.$logo.element = PlaylistImporter.Companion.extractFirstGroup(line, PlaylistImporter.Companion.getLogoPattern());
            var group = (String) this.$groupField.element;
            var title = (String) this.$titleField.element;
            var lowerLine = line.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerLine, "toLowerCase(...)");
            var lowerGroup = group.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerGroup, "toLowerCase(...)");
            var lowerTitle = title.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerTitle, "toLowerCase(...)");
            // Joins the raw line, group and title in lowercase so the path checks below can find
            // "/series/" or "/movie/" in any of them.
            var combined = lowerLine + " " + lowerGroup + " " + lowerTitle;
            var hasSeasonTag = PlaylistImporter.Companion.getSeasonEpisodePattern().toPattern().matcher(title).find();
            var hasEpisodeTag = PlaylistImporter.Companion.getEpisodePattern().toPattern().matcher(title).find();
            // A group from this set counts as matching without looking at the keywords.
            boolean matchesKeywords;
            if (!PlaylistImporter.Companion.getExcludedGroups().contains(lowerGroup)) {
                List keywords = PlaylistImporter.Companion.getCategoryKeywords();
                boolean anyMatch;
                // An empty keyword list gives no match; otherwise the loop stops at the first
                // keyword found inside the lowercased group.
                if (keywords instanceof Collection && keywords.isEmpty()) {
                    anyMatch = false;
                } else {
                    Iterator iterator = keywords.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            anyMatch = false;
                            break;
                        }
                        if (StringsKt.contains(lowerGroup, (String) iterator.next(), false)) {
                            anyMatch = true;
                            break;
                        }
                    } while (true);
                }
                matchesKeywords = anyMatch;
            } else {
                matchesKeywords = true;
            }
            var startsWithCanais = StringsKt.startsWith(lowerGroup, "canais", false);
            // Classifies the entry as live, movie or series.
            String type = "series";
            // The group "premiere fc" skips every test and keeps the initial "series". Premium
            // channels, "lionsgate", and "globoplay" titles lacking a season or episode tag become
            // live. Otherwise the order of the tests decides. "novelas 24h" with a season-02 title
            // is live, then a "canais" prefix or a keyword match is live, then series markers or
            // episode tags give series, and anything else is movie. For example, assuming no
            // keyword matches, group "Séries Drama" becomes series while "Filmes Ação" falls
            // through to movie.
            if (!lowerGroup.equals("premiere fc")) {
                if (!PlaylistImporter.Companion.getPremiumChannels().contains(lowerGroup) && (!lowerGroup.equals("globoplay") || hasSeasonTag || hasEpisodeTag) && !lowerGroup.equals("lionsgate")) {
                    if (lowerGroup.equals("novelas 24h") && PlaylistImporter.Companion.getSeason02Pattern().toPattern().matcher(title).find()) {
                        type = "live";
                    } else if (startsWithCanais || matchesKeywords) {
                        type = "live";
                    } else if (StringsKt.contains(combined, "/series/", false) || StringsKt.contains(lowerGroup, "series", false)
                            || StringsKt.contains(lowerGroup, "s\u00e9ries", false) || StringsKt.contains(lowerGroup, "novelas", false)
                            || StringsKt.contains(lowerGroup, "doramas", false) || hasEpisodeTag || hasSeasonTag) {
                        type = "series";
                    } else {
                        if (!StringsKt.contains(combined, "/movie/", false) && !StringsKt.contains(combined, "/vod/", false)
                                && !StringsKt.contains(lowerGroup, "movie", false) && !StringsKt.contains(lowerGroup, "filme", false)) {
                            StringsKt.contains(lowerGroup, "filmes", false);
                        }
                        type = "movie";
                    }
                } else {
                    type = "live";
                }
            }
            this.$type.element = type;
            return;
        }
        if (!this.$headerPending.element) {
            return;
        }
        // Comment lines, such as extra tags between a header and its URL, are skipped without
        // clearing the pending header.
        if (StringsKt.isBlank(line) || StringsKt.startsWith(line, "#", false)) {
            return;
        }
        var name = (String) this.$titleField.element;
        // A blank title gets a numbered name from the item count, so the fifth item, seen after
        // four, is named "Canal 5".
        if (StringsKt.isBlank(name)) {
            name = "Canal " + (this.$itemCounter.element + 1);
        }
        var item = new CatalogItem("", name, (String) this.$groupField.element, (String) this.$type.element, line, (String) this.$epgId.element, (String) this.$logo.element);
        this.$entries.add(item);
        this.$itemCounter.element++;
        var itemType = (String) this.$type.element;
        // Any category other than "movie" or "series" is counted as live.
        if (Intrinsics.areEqual(itemType, "movie")) {
            this.$movieCounter.element++;
        } else if (Intrinsics.areEqual(itemType, "series")) {
            this.$seriesCounter.element++;
        } else {
            this.$liveCounter.element++;
        }
        // Clearing the flag means a second URL line after one header is ignored rather than added
        // twice.
        this.$headerPending.element = false;
        // Flushes the collected entries in batches.
        if (this.$entries.size() >= 20_000) {
            // Entries below the threshold stay in the list after this call.
            this.this$0.store.insertItems(this.$deviceId, this.$playlistId, this.$entries, this.$attributes);
            this.$entries.clear();
        }
        // Progress is reported only when the count is a multiple of 200, e.g. at 200 and 400 but
        // not at 201, and it carries the latest item's category.
        if (this.$itemCounter.element % 200 != 0) {
            return;
        }
        var progress = new PlaylistImportProgress(this.$byteCounter.element, this.$itemCounter.element, (String) this.$type.element);
        this.$progressListener.invoke(progress);
    }
}
