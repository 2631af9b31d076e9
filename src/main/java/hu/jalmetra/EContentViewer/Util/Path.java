package hu.jalmetra.EContentViewer.Util;

public class Path {

    /** Joins two path parts with exactly one '/' between them. */
    public static String combine(String first, String second) {
        while (first.endsWith("/")) first = first.substring(0, first.length() - 1);
        while (second.startsWith("/")) second = second.substring(1);
        return first + "/" + second;
    }
}
