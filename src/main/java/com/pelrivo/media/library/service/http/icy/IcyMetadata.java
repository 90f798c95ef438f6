package com.pelrivo.media.library.service.http.icy;

import java.util.HashMap;

/**
 * One in-stream ICY metadata block, such as StreamTitle='Artist - Title';StreamUrl='...';
 * Every key='value' pair of the block is kept in getMetadata().
 */
public final class IcyMetadata {

    private final String streamTitle;
    private final String streamUrl;
    private final HashMap<String, String> metadata;

    IcyMetadata(String streamTitle, String streamUrl, HashMap<String, String> metadata) {
        this.streamTitle = streamTitle;
        this.streamUrl = streamUrl;
        this.metadata = metadata;
    }

    /**
     * Parses a metadata block's text. Values are quoted with single quotes and end at the
     * quote that is followed by ';' (or the end of the block), so a title may contain quotes.
     */
    public static IcyMetadata parse(String text) {
        HashMap<String, String> values = new HashMap<>();
        int pos = 0;
        int length = text.length();
        while (pos < length) {
            int equals = text.indexOf("='", pos);
            if (equals < 0) {
                break;
            }
            String key = text.substring(pos, equals).trim();
            int valueStart = equals + 2;
            // The value ends at the first "';" after its start, so a title that itself contains
            // "';" is cut there.
            int valueEnd = text.indexOf("';", valueStart);
            if (valueEnd < 0) {
                // Without a later "';", the last quote of the block closes the value. For example,
                // "StreamTitle='A - B'" gives "A - B". With no quote after the start, the value
                // runs to the end.
                valueEnd = text.lastIndexOf('\'');
                if (valueEnd < valueStart) {
                    valueEnd = length;
                }
            }
            if (!key.isEmpty()) {
                // A repeated key keeps its last value.
                values.put(key, text.substring(valueStart, valueEnd));
            }
            // This skips the closing "';". When the value ran to the end, pos passes length and
            // the loop stops.
            pos = valueEnd + 2;
        }
        return new IcyMetadata(values.get("StreamTitle"), values.get("StreamUrl"), values);
    }

    public String getStreamTitle() {
        return streamTitle;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "IcyMetadata{streamTitle=" + streamTitle + ", streamUrl=" + streamUrl + ", metadata=" + metadata + "}";
    }
}
