package ext.text.common.strings;

/**
 * Null-safe string checks.
 */
public final class StringChecks {

    private StringChecks() {
    }

    /**
     * @return true when the text is neither null nor empty
     */
    public static boolean hasText(CharSequence text) {
        // Whitespace-only text counts as having text. Only null and "" do not.
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }
}
