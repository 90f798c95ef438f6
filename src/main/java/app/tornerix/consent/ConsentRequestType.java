package app.tornerix.consent;

/**
 * Enumerates the four consent request kinds, each carrying a fixed error text. Get and set share
 * one text, and remove and portability share the other.
 */
public enum ConsentRequestType {

	CONSENT_GET("Could not process consent request"),
	CONSENT_SET("Could not process consent request"),
	CONSUMER_REMOVE("Could not process consumer request"),
	CONSUMER_PORTABILITY("Could not process consumer request");

	public String errorMessage;
	ConsentRequestType(String message){
		this.errorMessage = message;
	}
}
