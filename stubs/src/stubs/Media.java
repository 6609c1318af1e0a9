// Part of the API stand-in: the stand-in for the app's backend API (stubs/), used by the tests and the start command.
// Makes the files the app downloads from each request, nothing stored: the playlist's M3U entries, WAV media
// (PCM 16-bit mono 8 kHz) of the length named in the URL, channel logos and the update APK.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Media {
    private Media() {}

    /** One playlist entry: type is what the app's importer classifies it as (live, movie or series). */
    static final class Entry {
        final String type, group, title, tvgId, logo, url;

        Entry(String type, String group, String title, String tvgId, String logo, String url) {
            this.type = type;
            this.group = group;
            this.title = title;
            this.tvgId = tvgId;
            this.logo = logo;
            this.url = url;
        }
    }

    static final String BIG_LIVE_GROUP = "Canais | Abertos";
    private static final String[] WORDS_A = {"Aurora", "Cidade", "Horizonte", "Floresta", "Estrada", "Oceano"};
    private static final String[] WORDS_B = {"Perdida", "Dourada", "Secreta", "Distante", "Selvagem", "Eterna"};
    private static final String[] MOVIE_GROUPS = {"Filmes | Acao", "Filmes | Comedia", "Filmes | Drama"};
    private static final String[] SHOWS = {"Vila Nova", "Dupla Face", "Rua Central", "Casa Cheia", "Linha Direta", "Porto Azul"};
    private static final String[] SERIES_GROUPS = {"Series | Drama", "Series | Comedia"};

    /**
     * The entries of a playlist, from its size parameters: live (channels in the big live group, default 150, so
     * paging by 120 shows), movies (24), shows (4), episodes (6 per show), and live_seconds, movie_seconds,
     * episode_seconds (media lengths). Live entries come first: the app's importer also looks at the title of the
     * entry before, and a live channel after an episode title would count as series.
     */
    static List<Entry> entries(String site, Map<String, String> q) {
        int live = num(q, "live", 150), movies = num(q, "movies", 24), shows = num(q, "shows", 4);
        int episodes = num(q, "episodes", 6);
        int liveSec = num(q, "live_seconds", 3600), movieSec = num(q, "movie_seconds", 600);
        int episodeSec = num(q, "episode_seconds", 300);
        List<Entry> out = new ArrayList<>();
        for (int i = 1; i <= live; i++) {
            out.add(liveEntry(site, BIG_LIVE_GROUP, String.format(Locale.ROOT, "Aberto %03d", i), "aberto" + i, liveSec));
        }
        String[] sports = {"Arena", "Placar", "Estadio", "Campeoes", "Raia", "Ringue", "Quadra", "Podio"};
        for (String name : sports) {
            out.add(liveEntry(site, "Canais | Esportes", "Esporte " + name, "esporte-" + name.toLowerCase(Locale.ROOT), liveSec));
        }
        String[] news = {"Manchete", "Jornal 24h", "Boletim", "Plantao", "Reporter"};
        for (String name : news) {
            out.add(liveEntry(site, "Canais | Noticias", "Noticias " + name, "noticias-" + slug(name), liveSec));
        }
        // A channel whose stream the stand-in answers with 404, for the player's error path.
        out.add(new Entry("live", "Canais | Noticias", "Canal Fora do Ar", "fora-do-ar", logo(site, "fora-do-ar"),
                site + "/media/missing/fora-do-ar/" + liveSec + ".wav"));
        for (int i = 0; i < movies; i++) {
            String title = WORDS_A[i % 6] + " " + WORDS_B[(i / 6) % 6] + (i >= 36 ? " " + (i / 36 + 1) : "");
            String id = "filme-" + (i + 1);
            out.add(new Entry("movie", MOVIE_GROUPS[i % MOVIE_GROUPS.length], title, id, logo(site, id),
                    site + "/media/movie/" + id + "/" + movieSec + ".wav"));
        }
        for (int s = 0; s < shows; s++) {
            String show = SHOWS[s % SHOWS.length] + (s >= SHOWS.length ? " " + (s / SHOWS.length + 1) : "");
            for (int e = 1; e <= episodes; e++) {
                String id = slug(show) + "-s01e" + String.format(Locale.ROOT, "%02d", e);
                out.add(new Entry("series", SERIES_GROUPS[s % SERIES_GROUPS.length],
                        show + String.format(Locale.ROOT, " S01E%02d", e), id, logo(site, slug(show)),
                        site + "/media/series/" + id + "/" + episodeSec + ".wav"));
            }
        }
        return out;
    }

    private static Entry liveEntry(String site, String group, String title, String id, int seconds) {
        return new Entry("live", group, title, id, logo(site, id), site + "/media/live/" + id + "/" + seconds + ".wav");
    }

    private static String logo(String site, String id) {
        return site + "/logos/" + id + ".png";
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static int num(Map<String, String> q, String key, int def) {
        try {
            return Math.max(0, Math.min(20000, Integer.parseInt(q.getOrDefault(key, "" + def))));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String m3u(List<Entry> entries) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (Entry e : entries) {
            sb.append("#EXTINF:-1 tvg-id=\"").append(e.tvgId).append("\" tvg-logo=\"").append(e.logo)
                    .append("\" group-title=\"").append(e.group).append("\",").append(e.title).append('\n')
                    .append(e.url).append('\n');
        }
        return sb.toString();
    }

    /** Counts per type (live, movie, series) and per group, in first-seen group order. */
    static Map<String, Integer> countByType(List<Entry> entries) {
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("live", 0);
        m.put("movie", 0);
        m.put("series", 0);
        for (Entry e : entries) m.merge(e.type, 1, Integer::sum);
        return m;
    }

    static Map<String, Integer> countByGroup(List<Entry> entries) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Entry e : entries) m.merge(e.group, 1, Integer::sum);
        return m;
    }

    // ---- WAV: a 44-byte header, then a quiet 440 Hz tone; any byte can be made on its own, so ranges are cheap.
    static final int RATE = 8000;
    private static final short[] TONE = new short[RATE]; // one second holds whole 440 Hz cycles, so it repeats

    static {
        for (int i = 0; i < RATE; i++) TONE[i] = (short) (2000 * Math.sin(2 * Math.PI * 440 * i / RATE));
    }

    static long wavLength(int seconds) {
        return 44L + 2L * RATE * seconds;
    }

    /** Writes bytes [from, to] (inclusive) of the WAV of the given length. */
    static void writeWav(OutputStream out, int seconds, long from, long to) throws IOException {
        byte[] header = wavHeader(seconds);
        byte[] buf = new byte[16384];
        int n = 0;
        for (long p = from; p <= to; p++) {
            byte b;
            if (p < 44) {
                b = header[(int) p];
            } else {
                short v = TONE[(int) (((p - 44) / 2) % RATE)];
                b = (byte) (((p - 44) % 2 == 0) ? v & 0xff : (v >> 8) & 0xff);
            }
            buf[n++] = b;
            if (n == buf.length) {
                out.write(buf, 0, n);
                n = 0;
            }
        }
        out.write(buf, 0, n);
    }

    private static byte[] wavHeader(int seconds) {
        int data = 2 * RATE * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }

    /** A 64x64 PNG in a colour taken from the logo's name. */
    static byte[] logoPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (name.hashCode() & 0xbfbfbf)));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillRect(20, 20, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package for a version: a small zip made from the version, the same bytes every time. */
    static byte[] apk(String version, String versionCode) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                String[][] files = {
                    {"META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nCreated-By: api stand-in\n"},
                    {"version.txt", "versionName=" + version + "\nversionCode=" + versionCode + "\n"},
                };
                for (String[] f : files) {
                    ZipEntry entry = new ZipEntry(f[0]);
                    entry.setTime(315532800000L + 86400000L); // fixed, so the checksum depends on the version only
                    zip.putNextEntry(entry);
                    zip.write(f[1].getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
