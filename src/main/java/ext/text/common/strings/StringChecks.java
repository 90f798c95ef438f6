package ext.text.common.strings;

/**
 * Null-safe string checks.
 */
public final class StringChecks {

    private StringChecks() {
    }

    /**
     * @return true when the text is neither null nor empty (like StringUtils.isNotEmpty)
     */
    public static boolean hasText(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
