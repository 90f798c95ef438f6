package app.tornerix.consent;

import java.util.HashMap;

/**
 * Holds the two consent values kept from a parsed response. Both stay null until the parser sets
 * them.
 */
public class ConsentResult {

    static final String TAG = "b";
    public Integer dataCollection;
    public String source;


    public ConsentResult(){
        new HashMap<>();
        new HashMap<>();
    }
}
