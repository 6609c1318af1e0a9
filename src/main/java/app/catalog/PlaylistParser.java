package app.catalog;

import M2.l_2;

import N2.g_2;
import N2.h;
import N2.i_2;
import N2.j_2;

import U2.e_2;
import U2.m_2;

import app.activation.ProgressListener;
import app.sync.model.CatalogItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Line-by-line callback over an extended M3U playlist. An #EXTINF line fills the captured title,
 * group, EPG id, logo and type fields. A later accepted line is taken as the stream URL and
 * becomes one CatalogItem.
 */
public final class PlaylistParser implements l_2 {
    public final g_2 $state;
    public final j_2 $titleField;
    public final j_2 $groupField;
    public final PlaylistImporter this$0;
    public final j_2 $epgId;
    public final j_2 $logo;
    public final j_2 $type;
    public final ArrayList $entries;
    public final h $channelCounter;
    public final h $movieCounter;
    public final h $seriesCounter;
    public final h $liveCounter;
    public final String $playlistId;
    public final long $syncedAtMs;
    public final HashMap $attributes;
    public final ProgressListener $progressListener;
    public final i_2 $byteCounter;

    public PlaylistParser(g_2 state, j_2 titleField, j_2 groupField, PlaylistImporter importer, j_2 epgId, j_2 logo,
            j_2 type, ArrayList entries, h channelCounter, h movieCounter, h seriesCounter, h liveCounter,
            String playlistId, long syncedAtMs, HashMap attributes, ProgressListener progressListener,
            i_2 byteCounter) {
        this.$state = state;
        this.$titleField = titleField;
        this.$groupField = groupField;
        this.this$0 = importer;
        this.$epgId = epgId;
        this.$logo = logo;
        this.$type = type;
        this.$entries = entries;
        this.$channelCounter = channelCounter;
        this.$movieCounter = movieCounter;
        this.$seriesCounter = seriesCounter;
        this.$liveCounter = liveCounter;
        this.$playlistId = playlistId;
        this.$syncedAtMs = syncedAtMs;
        this.$attributes = attributes;
        this.$progressListener = progressListener;
        this.$byteCounter = byteCounter;
    }

    @Override
    public final Object b(Object raw) {
        this.invoke((String) raw);
        return z2.g_2.a;
    }

    private void invoke(String raw) {
        N2.d.e(raw, "raw");
        var line = e_2.N0(raw).toString();
        if (m_2.G0(line, "#EXTINF", true)) {
            // Marks a header as pending so that the following URL line is accepted.
            this.$state.m = true;
            var commaIndex = line.indexOf(',', 0);
            String text;
            // With no comma, the whole line, tag included, becomes the title.
            if (commaIndex == -1) {
                text = line;
            } else {
                // Title is the text after the first comma, e.g. '#EXTINF:-1
                // group-title="News",CNN' gives "CNN".
                var substring = line.substring(commaIndex + 1, line.length());
                N2.d.d(substring, "substring(...)");
                text = substring;
            }
            this.$titleField.n = e_2.N0(text).toString();
            this.$groupField.n = PlaylistImporter.extractFirstGroup(line, PlaylistImporter.groupTitlePattern);
            this.$epgId.n = PlaylistImporter.extractFirstGroup(line, PlaylistImporter.tvgIdPattern);
            this.$logo.n = PlaylistImporter.extractFirstGroup(line, PlaylistImporter.tvgLogoPattern);
            var group = (String) this.$groupField.n;
            var title = (String) this.$titleField.n;
            // Locale.ROOT keeps the lowercasing independent of the device language, e.g. no
            // dotless i under a Turkish locale.
            var lowerLine = line.toLowerCase(Locale.ROOT);
            N2.d.d(lowerLine, "toLowerCase(...)");
            var lowerGroup = group.toLowerCase(Locale.ROOT);
            N2.d.d(lowerGroup, "toLowerCase(...)");
            var lowerTitle = title.toLowerCase(Locale.ROOT);
            N2.d.d(lowerTitle, "toLowerCase(...)");
            // Joins line, group and title so that path markers like "/series/" are found in any of
            // them.
            var combined = lowerLine + " " + lowerGroup + " " + lowerTitle;
            var matches = ((Pattern) PlaylistImporter.seasonPattern.n).matcher(title).find();
            var isSeries = ((Pattern) PlaylistImporter.episodePattern.n).matcher(title).find();
            // A group from this set counts as matching without looking at the keywords.
            boolean matchesKeywords;
            if (!PlaylistImporter.excludedGroups.contains(lowerGroup)) {
                List keywords = PlaylistImporter.categoryKeywords;
                boolean anyMatch;
                // An empty keyword list means no group matches by keyword.
                if (keywords instanceof Collection && keywords.isEmpty()) {
                    anyMatch = false;
                } else {
                    Iterator iterator = keywords.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            anyMatch = false;
                            break;
                        }
                        if (e_2.H0(lowerGroup, (String) iterator.next(), false)) {
                            anyMatch = true;
                            break;
                        }
                    } while (true);
                }
                matchesKeywords = anyMatch;
            } else {
                matchesKeywords = true;
            }
            var startsWithCanais = m_2.G0(lowerGroup, "canais", false);
            // Classifies the entry as live, movie or series.
            String type = "series";
            // The order of checks decides the type. "premiere fc" stays series. Premium channels,
            // "lionsgate", and "globoplay" without season or episode hits are live. Only then do
            // the keyword, series and movie rules apply.
            if (!lowerGroup.equals("premiere fc")) {
                if (!PlaylistImporter.premiumChannels.contains(lowerGroup) && (!lowerGroup.equals("globoplay") || matches || isSeries) && !lowerGroup.equals("lionsgate")) {
                    // Checked before the series rules, which would otherwise catch "novelas" in
                    // this group name.
                    if (lowerGroup.equals("novelas 24h") && ((Pattern) PlaylistImporter.season02Pattern.n).matcher(title).find()) {
                        type = "live";
                    } else if (startsWithCanais || matchesKeywords) {
                        type = "live";
                    } else if (e_2.H0(combined, "/series/", false) || e_2.H0(lowerGroup, "series", false)
                            || e_2.H0(lowerGroup, "s\u00c3\u00a9ries", false) || e_2.H0(lowerGroup, "novelas", false)
                            || e_2.H0(lowerGroup, "doramas", false) || isSeries || matches) {
                        type = "series";
                    } else {
                        if (!e_2.H0(combined, "/movie/", false) && !e_2.H0(combined, "/vod/", false)
                                && !e_2.H0(lowerGroup, "movie", false) && !e_2.H0(lowerGroup, "filme", false)) {
                            e_2.H0(lowerGroup, "filmes", false);
                        }
                        // Every entry reaching this branch is classified as movie.
                        type = "movie";
                    }
                } else {
                    type = "live";
                }
            }
            this.$type.n = type;
            return;
        }
        // URL lines count only after an #EXTINF header; a line without its own header is dropped.
        if (!this.$state.m) {
            return;
        }
        // Returning here leaves the header pending, so the next accepted line still uses it.
        if (e_2.J0(line) || m_2.G0(line, "#", false)) {
            return;
        }
        var name = (String) this.$titleField.n;
        if (e_2.J0(name)) {
            // Untitled entries are named from the running count; e.g. with 4 items already added,
            // this one becomes "Canal 5".
            name = "Canal " + (this.$channelCounter.m + 1);
        }
        // The item id is left empty here.
        var item = new CatalogItem("", name, (String) this.$groupField.n, (String) this.$type.n, line, (String) this.$epgId.n, (String) this.$logo.n);
        this.$entries.add(item);
        this.$channelCounter.m++;
        var itemType = (String) this.$type.n;
        // Any type other than movie or series counts as live.
        if (N2.d.a(itemType, "movie")) {
            this.$movieCounter.m++;
        } else if (N2.d.a(itemType, "series")) {
            this.$seriesCounter.m++;
        } else {
            this.$liveCounter.m++;
        }
        // Clears the pending header so each #EXTINF yields at most one item.
        this.$state.m = false;
        // Flushes the collected entries in batches.
        if (this.$entries.size() >= 20_000) {
            // Writing at 20,000 entries and clearing the list bounds memory. Fewer entries stay in
            // the list after the last line.
            this.this$0.store.insertItems(this.$playlistId, this.$syncedAtMs, this.$entries, this.$attributes);
            this.$entries.clear();
        }
        // Progress is reported at every 200th item (200, 400, ...). The type is that of the item
        // just added.
        if (this.$channelCounter.m % 200 != 0) {
            return;
        }
        var progress = new PlaylistImportProgress(this.$byteCounter.m, this.$channelCounter.m, (String) this.$type.n);
        this.$progressListener.invoke(progress);
    }
}
