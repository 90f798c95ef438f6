/*
 * Plain mutable holder for parsed configuration: identifiers, service endpoint URLs and two flags.
 * Fields missing from the source JSON keep their defaults, so polling stays enabled and consent
 * stays inactive unless the JSON overrides them.
 */
package app.tornerix.config;

public final class KruxConfig {

    public String publisherUuid;
    public String siteName;
    public String pixelUrl;
    public String eventUrl;
    public String collectUrl;
    public String userDataUrl;
    public String optOutUrl;
    public String transactionUrl;
    public boolean enablePolling = true;

	public boolean consentActive = false;
    public String consentGetUrl;
    public String consentSetUrl;
    public String removeUrl;
    public String portabilityUrl;

    @Override
    public final String toString() {
        // Lists the publisher, the site and five URLs. The flags, collectUrl, and the consent,
        // remove and portability URLs are left out.
        return "Krux Config" + " [" + "publisherUuid" + "="
                + publisherUuid + ", "
                + "pixel" + "=" + pixelUrl + ", "
                + "event" + "=" + eventUrl + ", "
                + "site" + "=" + siteName + ", "
                + "transaction" + "=" + transactionUrl + ", "
                + "userData" + "=" + userDataUrl + ", "
                + "optout" + "=" + optOutUrl
                + "]";
    }
}
