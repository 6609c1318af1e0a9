package strings;

import java.util.Locale;

/**
 * String helpers for the player.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Trims a host name and lowercases it, e.g. " Media.Example " gives "media.example".
     */
    public static String normalize(String value) {
        return value.trim().toLowerCase(Locale.ROOT);
    }
}
