/*
 * Imports M3U text into a CatalogDatabase through PlaylistImporter, with each playlist served by a
 * JDK HttpServer on a free local port. setUp() creates the database and a playlist_meta row for
 * device "dev" and playlist 1, and the import later writes its counts into that row. importFrom()
 * records each progress stage once, in the order seen, and rows() reads the stored items back as
 * "group/title". The tests check classification into live, movie and series, import in batches,
 * refusal of non-M3U or unreachable sources without losing the old rows, and rollback when a batch
 * fails. They also cover PlaylistParser on accented group names, hashing of models with null
 * fields, and the makeContentId format.
 */
package app.catalog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sync.model.CatalogItem;
import app.sync.model.CatalogPlaylist;
import kotlin.jvm.internal.Ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The M3U import into the local catalog (job 4): classification, batches, refusal of non-M3U sources and rollback of a failed import, content ids, hashing of the catalog models. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {

    private CatalogDatabase db;
    private PlaylistImporter importer;
    private HttpServer server;
    private final List<String> stages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        db = new CatalogDatabase(RuntimeEnvironment.getApplication(), "rules.db", null, 6);
        importer = new PlaylistImporter(db);
        // The import updates this row with its counts and sync time, and getPlaylistMeta("dev")
        // reads it back in the first test.
        db.getWritableDatabase().execSQL("INSERT INTO playlist_meta(device_id, playlist_id, name) VALUES ('dev', 1, 'Lista')");
        // Port 0 lets the system pick a free port, which serve() then reads from getAddress() to
        // build each URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        db.close();
    }

    private String serve(String path, String body) {
        server.createContext(path, ex -> {
            // A response length of 0 makes HttpServer use chunked encoding, so the body can be of
            // any size without being measured first.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private PlaylistImportResult importFrom(String url) {
        // The callback is a Kotlin function and must return Unit. Keeping only first occurrences
        // turns the repeated progress calls into a list such as ["download", "import"].
        return importer.importPlaylist("dev", 1L, url, progress -> {
            if (!stages.contains(progress.currentType)) stages.add(progress.currentType);
            return kotlin.Unit.INSTANCE;
        });
    }

    private static String entry(String group, String title, String url) {
        return "#EXTINF:-1 tvg-id=\"id-" + url + "\" tvg-logo=\"http://logo/" + url + ".png\" group-title=\"" + group
                + "\"," + title + "\nhttp://media/" + url + "\n";
    }

    /** "group/title" of the playlist's rows of that type, in import order. */
    private String rows(String type) {
        StringBuilder out = new StringBuilder();
        // A null group and an empty search list every row of the type for this device and
        // playlist.
        for (CatalogItem item : db.queryItems("dev", 1L, type, null, "", 0)) out.append(item.groupName).append('/').append(item.title).append(", ");
        return out.toString();
    }

    @Test
    public void importClassifiesByGroupThenTitleAndKeepsEachEntrysFields() {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        m3u.append(entry("Canais | Abertos", "Canal Um", "c1"))
                .append(entry("Series | Drama", "Vila Nova S01E01", "s1"))
                .append(entry("Novelas", "Amor Eterno", "s2"))
                .append(entry("Filmes | Acao", "Aurora Perdida", "m1"))
                .append(entry("Desenhos", "Turma Feliz", "m2"))
                .append(entry("Variados", "Rua Central S02E10", "s3"))
                .append(entry("Variados", "Especial Ep.12", "s4"))
                .append(entry("Variados", "Acervo /filmes/ Classico", "m3"))
                .append(entry("Variados", "DEEP 1", "c2"))
                .append(entry("", "Sem Grupo", "c3"));
        // more than one batch of 500 rows
        for (int i = 0; i < 1000; i++) m3u.append(entry("Canais | Extra", "Extra " + i, "x" + i));

        PlaylistImportResult result = importFrom(serve("/list.m3u", m3u.toString()));

        // Series come from a series group ("Series | Drama", "Novelas") or, in a neutral group,
        // from an episode pattern in the title such as "S02E10" or "Ep.12".
        assertEquals("Series | Drama/Vila Nova S01E01, Novelas/Amor Eterno, Variados/Rua Central S02E10, "
                + "Variados/Especial Ep.12, ", rows("series"));
        // Movies come from a movie or cartoon group, or from "/filmes/" in the title of an item in
        // a neutral group.
        assertEquals("Filmes | Acao/Aurora Perdida, Desenhos/Turma Feliz, Variados/Acervo /filmes/ Classico, ", rows("movie"));
        // An entry with a blank group-title is stored under "Sem categoria" and stays live.
        assertTrue(rows("live").startsWith("Canais | Abertos/Canal Um, Variados/DEEP 1, Sem categoria/Sem Grupo, Canais | Extra/Extra 0, "));
        assertEquals(1003, db.countItems("dev", 1L, "live"));
        // 1003 live = 3 named channels + 1000 extras, and the total is 1003 + 3 + 4 = 1010.
        assertEquals(List.of(1003, 3, 4, 1010), List.of(result.liveCount, result.movieCount, result.seriesCount, result.totalItems));

        // The search "aurora" finds "Aurora Perdida", so this search ignores case.
        CatalogItem item = db.queryItems("dev", 1L, "movie", "Filmes | Acao", "aurora", 0).get(0);
        assertEquals(List.of("http://media/m1", "http://logo/m1.png", "id-m1",
                        CatalogDatabase.makeContentId("movie", "Aurora Perdida", "http://media/m1")),
                List.of(item.streamUrl, item.logoUrl, item.tvgId, item.id));

        // the counts land in the playlist's row, and progress went through download then import
        LocalPlaylistMeta meta = db.getPlaylistMeta("dev");
        assertEquals(List.of(1003, 3, 4), List.of(meta.liveCount, meta.movieCount, meta.seriesCount));
        assertTrue(meta.syncedAtMs > 0);
        assertEquals(List.of("download", "import"), stages);
    }

    @Test
    public void sourceThatIsNoM3uOrUnreachableIsRefusedAndKeepsTheOldRows() {
        importFrom(serve("/old.m3u", "#EXTM3U\n" + entry("Canais", "Canal Um", "c1") + entry("Canais", "Canal Dois", "c2")));

        // Three sources fail in different ways: an HTML page, an M3U whose only #EXTINF has no URL
        // line, and port 1, where nothing listens.
        String[] bad = {
                serve("/page", "<html><body>Pagina inicial</body></html>"),
                serve("/no-url.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Canais\",Sem URL\n"),
                "http://127.0.0.1:1/list.m3u"};
        for (String url : bad) {
            try {
                importFrom(url);
                fail("imported " + url);
            } catch (IllegalArgumentException e) {
                // A source that answers but yields no item gives this IllegalArgumentException.
                // Any other exception is accepted only for the unreachable port-1 URL.
                assertEquals("A fonte respondeu, mas nenhum item M3U foi reconhecido", e.getMessage());
            } catch (Exception unreachable) {
                assertTrue(url, url.contains(":1/"));
            }
            // After each refusal the two rows from the earlier import must still be there.
            assertEquals(url, "Canais/Canal Um, Canais/Canal Dois, ", rows("live"));
        }

        // a failure while inserting, after the old rows were cleared, rolls the clearing back too
        StringBuilder big = new StringBuilder("#EXTM3U\n");
        // The callback below throws at the "import" stage, after the old rows were cleared, so the
        // clearing has to be rolled back along with the partial insert.
        for (int i = 0; i < 500; i++) big.append(entry("Canais", "Novo " + i, "n" + i));
        String bigUrl = serve("/big.m3u", big.toString());
        try {
            importer.importPlaylist("dev", 1L, bigUrl, progress -> {
                if (progress.currentType.equals("import")) throw new IllegalStateException("interrompido");
                return kotlin.Unit.INSTANCE;
            });
            fail("imported " + bigUrl);
        } catch (IllegalStateException expected) {
            assertEquals("interrompido", expected.getMessage());
        }
        assertEquals("Canais/Canal Um, Canais/Canal Dois, ", rows("live"));
    }

    @Test
    public void parserClassifiesAccentedGroupNames() {
        Ref.ObjectRef<String> type = new Ref.ObjectRef<>();
        // The parser gets fresh holders. The type holder receives the classification of the last
        // #EXTINF line passed to invoke().
        PlaylistParser parser = new PlaylistParser(new Ref.BooleanRef(), new Ref.ObjectRef<>(), new Ref.ObjectRef<>(), importer,
                new Ref.ObjectRef<>(), new Ref.ObjectRef<>(), type, new ArrayList<>(), new Ref.IntRef(), new Ref.IntRef(),
                new Ref.IntRef(), new Ref.IntRef(), "1", 0L, new HashMap<>(), null, new Ref.LongRef());
        List<String> types = new ArrayList<>();
        for (String group : new String[]{"S\u00e9ries", "Fran\u00e7a", "R\u00e1dios"}) {
            // Each call passes one line, and type.element is read right after it.
            parser.invoke("#EXTINF:-1 group-title=\"" + group + "\",Nome");
            types.add(type.element);
        }
        // a series group, an excluded (live) group and a premium (live) channel group
        assertEquals(List.of("series", "live", "live"), types);
    }

    @Test
    public void catalogModelsWithTheNullFieldsTheirConstructorsAllowCanBeHashed() {
        // A null id and a null stream URL are both accepted here, so equals and hashCode must cope
        // with them.
        CatalogItem item = new CatalogItem(null, "Canal", "Canais", "live", null, "", "");
        CatalogPlaylist neverSynced = new CatalogPlaylist(1L, "active", "daily", null, null, null, false, false, null, null,
                "Lista", false, true, false, null, null, null, null, null, 0L, 0L, null, null, 0, 0, 0, 0, false,
                List.of(), Map.of(), null);
        // Building the HashSet calls hashCode on both models, and the comparison uses equals, so a
        // null field that broke either one would fail here.
        assertEquals(Set.of(item, neverSynced), new HashSet<>(List.of(item, neverSynced)));
    }

    @Test
    public void contentIdIsTypeAndHashOfTrimmedLowercasedTitleAndUrl() {
        // The id is the lowercased type, an underscore and 8 hex digits.
        assertEquals("live_d756c97a", CatalogDatabase.makeContentId("live", "Canal Um", "http://x/1"));
        // a blank type is live; case and blanks around don't count; non-ASCII bytes hash unsigned; 8 hex digits
        assertEquals("live_d756c97a", CatalogDatabase.makeContentId(" ", "  CANAL UM ", " HTTP://X/1 "));
        assertNotEquals(CatalogDatabase.makeContentId("live", "Canal Um", "http://x/1"),
                CatalogDatabase.makeContentId("series", "Canal Um", "http://x/1"));
        // "MOVIE" is lowercased to "movie", and the accented title goes through the hash as
        // unsigned bytes.
        assertEquals("movie_5783e8c6", CatalogDatabase.makeContentId("MOVIE", "Ação", "http://x/f"));
        // This hash starts with 0, which shows it is left-padded to 8 digits.
        assertEquals("live_0cfddbff", CatalogDatabase.makeContentId("live", "Canal 10", "http://x/1"));
    }
}
