package support;

public final class Tags {
    public static int TAG;
}
