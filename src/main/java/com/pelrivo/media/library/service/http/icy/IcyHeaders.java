package com.pelrivo.media.library.service.http.icy;

import java.util.List;
import java.util.Map;

/**
 * The ICY (shoutcast) response headers of one stream: icy-genre, icy-name, icy-notice (or
 * icy-description), icy-url, icy-pub and icy-metaint. Absent headers stay null, -1 or false.
 */
public final class IcyHeaders {

    private final int icyGenre;
    private final String icyName;
    private final String icyNotice;
    private final String icyUrl;
    private final boolean publicServer;
    private final int metadataInterval;

    IcyHeaders(int icyGenre, String icyName, String icyNotice, String icyUrl, boolean publicServer,
               int metadataInterval) {
        this.icyGenre = icyGenre;
        this.icyName = icyName;
        this.icyNotice = icyNotice;
        this.icyUrl = icyUrl;
        this.publicServer = publicServer;
        this.metadataInterval = metadataInterval;
    }

    /**
     * Reads the ICY headers from a response's header map. Header names are matched ignoring
     * case. Returns null when the response carries none of them.
     */
    public static IcyHeaders parse(Map<String, List<String>> responseHeaders) {
        boolean found = false;
        int genre = -1;
        String name = null;
        String notice = null;
        String url = null;
        boolean isPublic = false;
        int metaInt = -1;

        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            // A null key or an empty value list gives nothing to read. Only the first value of a
            // header is used, trimmed.
            if (key == null || values == null || values.isEmpty()) {
                continue;
            }
            String value = values.get(0).trim();
            if (key.equalsIgnoreCase("icy-genre")) {
                // Callers take the genre as a number (a directory genre id); a genre given as a
                // name is kept out as -1.
                genre = parseInt(value);
                found = true;
            } else if (key.equalsIgnoreCase("icy-name")) {
                name = value;
                found = true;
            } else if (key.equalsIgnoreCase("icy-notice") || key.equalsIgnoreCase("icy-notice1")
                    || key.equalsIgnoreCase("icy-description")) {
                // The first of icy-notice, icy-notice1 and icy-description met wins. When several
                // are present, the map's iteration order decides which one.
                if (notice == null) {
                    notice = value;
                }
                found = true;
            } else if (key.equalsIgnoreCase("icy-url")) {
                url = value;
                found = true;
            } else if (key.equalsIgnoreCase("icy-pub")) {
                // Only "1" or "true" in any case count as public. "0", "yes" or anything else
                // leaves false.
                isPublic = value.equals("1") || value.equalsIgnoreCase("true");
                found = true;
            } else if (key.equalsIgnoreCase("icy-metaint")) {
                int parsed = parseInt(value);
                // A metaint of 0, a negative one or a non-number becomes -1, so only a positive
                // interval reaches callers. For example, "8192" gives 8192 and "0" gives -1.
                metaInt = parsed > 0 ? parsed : -1;
                found = true;
            }
        }

        // A matched header counts even when its value does not parse. An icy-genre of "Rock" alone
        // still yields an object, with genre -1.
        return found ? new IcyHeaders(genre, name, notice, url, isPublic, metaInt) : null;
    }

    private static int parseInt(String value) {
        try {
            // Values outside the int range also throw and so become -1. The input is already
            // trimmed, so surrounding spaces do not cause a failure.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getIcyGenre() {
        return icyGenre;
    }

    public String getIcyName() {
        return icyName;
    }

    public String getIcyNotice() {
        return icyNotice;
    }

    public String getIcyUrl() {
        return icyUrl;
    }

    public boolean isPublicServer() {
        return publicServer;
    }

    /**
     * The number of audio bytes between two in-stream metadata blocks, or -1 without icy-metaint.
     */
    public int getMetadataInterval() {
        return metadataInterval;
    }

    @Override
    public String toString() {
        return "IcyHeaders{genre=" + icyGenre + ", name=" + icyName + ", notice=" + icyNotice
                + ", url=" + icyUrl + ", public=" + publicServer + ", metaint=" + metadataInterval + "}";
    }
}
