package text;

/** Plain string building for the update states' texts. */
public final class Formatter {
    private Formatter() {
    }

    public static String concat(StringBuilder sb, String value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String surround(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
