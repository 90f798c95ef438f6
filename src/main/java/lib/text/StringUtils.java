package lib.text;

/**
 * String checks used by the media browser service. The null-safe checks are those of
 * commons-lang3; isRootPath tells the browse root apart from a channel id.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return org.apache.commons.lang3.StringUtils.equals(cs1, cs2);
    }

    public static boolean isEmpty(CharSequence cs) {
        return org.apache.commons.lang3.StringUtils.isEmpty(cs);
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(cs);
    }

    /**
     * True when path is the browse root, given as rootPath (onGetRoot hands out "/").
     */
    public static boolean isRootPath(String path, String rootPath) {
        // The match is exact and case-sensitive. A null path is never the root, and a null
        // rootPath matches nothing.
        return path != null && path.equals(rootPath);
    }
}
