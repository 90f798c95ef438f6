/*
 * Turns one generic data record into a voting with a question, flags and a list of answer options,
 * and lets the user's choice and the sent state be written back. The constructor copies the base
 * record and then flattens the JSON held under "data" into plain string values and VotingAnswer
 * objects. The getters read those values, and the flags are true only for the string "1".
 * selectAnswer and setSent each parse the stored "data" JSON again, edit it, put it back and hand
 * this object to the data manager, so that a later rebuild of the object from storage restores the
 * selection and the sent flag.
 */
package com.pelrivo.android.saw.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.Application;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a data object used for extracting voting data
 * with proper getter methods.
 * 
 * accepted json format for i1(votingID) and data:
 *  {
    "i1": 1,
    "data": {
        "txt": "voting question ...",
        "headline": "voting question ...",
        "active": "1",
        "multi_vote": "1",
        "post_url": "...",
        "answer": [
            {
                "nr": "1",
                "txt": "testAnswer"
            },
            {
                "nr": "2",
                "txt": "testAnswer"
            },
            {
                "nr": "3",
                "txt": "testAnswer"
            },
            {
                "nr": "4",
                "txt": "testAnswer"
            }
        ]
    }
}
 *  
 *
 */
public class VotingDataObject extends BaseDataObject {
    private final static String TAG = VotingDataObject.class.getSimpleName();

    /**
     * One answer option. It is an inner class, so each instance belongs to the enclosing
     * VotingDataObject, and the constructor creates them while it parses the "answer" array.
     */
    public class VotingAnswer {
        public int id;
        public String text;
        public boolean selected;

        /**
         * Two answers are equal when their ids match, whatever their text or selected flag.
         * selectAnswer relies on this, because List.contains uses equals to decide which answers
         * were chosen.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null) {
                if (obj instanceof VotingDataObject.VotingAnswer) {
                    VotingAnswer votingAnswer = (VotingAnswer) obj;
                    if (this.id == votingAnswer.id) {
                        result = true;
                    }
                }
            }
            return result;
        }

    }

    /**
     * Stays null until an "answer" array is parsed. Its order follows the JSON array, and
     * selectAnswer depends on that order to pair each entry with its JSON element.
     */
    List<VotingAnswer> answers;

    /**
     * Always call this constructor
     * 
     * @param baseDataObject
     */
    public VotingDataObject(BaseDataObject baseDataObject) {
        super(baseDataObject.getId(), baseDataObject.getParent(), baseDataObject.getChildren(), baseDataObject.getValues());
        // Extract additional data and add it to this object

        // extract details from the values if available
        if (this.getValues().containsKey("i1")) {
            // Copies "i1" into "votingID" so that getVotingID can read it. Without "i1" no
            // votingID value is set.
            this.addValue("votingID", this.getValue("i1"));
        }

        // When "data" is missing or empty, the object keeps only the copied base values and
        // votingID, and answers stays null.
        String jsonData = this.getValue("data");

        // ... and from the data if available:
        if (StringUtils.isNotEmpty(jsonData)) {
            JSONObject jsonObject;

            // get the voting data from json
            try {
                jsonObject = new JSONObject(jsonData);

                // Each key is copied only when it is present. "txt" is stored as "text", which is
                // what getQuestion reads.
                if (jsonObject.has("txt")) {
                    this.addValue("text", jsonObject.getString("txt"));
                }

                if (jsonObject.has("headline")) {
                    this.addValue("headline", jsonObject.getString("headline"));
                }
                
                if (jsonObject.has("active")) {
                    this.addValue("active", jsonObject.getString("active"));
                }

                if (jsonObject.has("multi_vote")) {
                    this.addValue("multi_vote", jsonObject.getString("multi_vote"));
                }
                
                if (jsonObject.has("post_url")) {
                    this.addValue("post_url", jsonObject.getString("post_url"));
                }
                
                if (jsonObject.has("show_result")) {
                    this.addValue("show_result", jsonObject.getString("show_result"));
                }

                if (jsonObject.has("answer")) {
                    JSONArray jsonAnswers = jsonObject.getJSONArray("answer");
                    // A new list is made on every parse, so the answers always reflect the current
                    // "data" JSON.
                    this.answers = new ArrayList<>();
                    for (int i = 0; i < jsonAnswers.length(); i++) {
                        JSONObject answerObject = jsonAnswers.getJSONObject(i);
                        VotingAnswer answer = new VotingAnswer();
                        if (answerObject.has("nr")) {
                            // "nr" arrives as a string and is parsed to an int. An answer with no
                            // "nr" keeps the default id 0.
                            answer.id = Integer.parseInt(answerObject.getString("nr"));
                        }
                        if (answerObject.has("txt")) {
                            answer.text = answerObject.getString("txt");
                        }
                        if (answerObject.has("selected")) {
                            // Only the exact string "1" marks an answer as selected, so "0" or
                            // "true" give false. Without the key the flag stays false.
                            answer.selected = answerObject.getString("selected").equals("1");
                        }
                        this.answers.add(answer);
                    }
                }
                // Reads back the "sent" flag that setSent writes into the JSON, so isSent survives
                // a rebuild of the object from stored data.
                if (jsonObject.has("sent")) {
                    this.addValue("sent", jsonObject.getString("sent"));
                }
            } catch (JSONException e) {
                // An exception stops parsing where it occurred. Values added earlier stay set, and
                // answers may hold only the entries read so far.
                Log.w(TAG, "can't convert: " + jsonData + "\n error: " + e.getMessage());
            }
        }
    }

    /**
     * Flags in the feed are the strings "1"; StringUtils.isNotEmpty guards against a missing value before the
     * comparison.
     */
    public boolean canSelectMultiple() {
        return StringUtils.isNotEmpty(getValue("multi_vote")) && getValue("multi_vote").equals("1");
    }
    
    public List<VotingAnswer> getAnswers() {
        return this.answers;
    }

    public String getDescription() {
        return this.getValue("description");
    }

    public String getHeadline() {
        return this.getValue("headline");
    }
    
    public String getPostURL() {
        return this.getValue("post_url");
    }
    
    public String getQuestion() {
        return this.getValue("text");
    }

    public String getVotingID() {
        return this.getValue("votingID");
    }
    public boolean isActive() {
        // True only when the "active" value is the string "1", in the same way as
        // canSelectMultiple.
        return StringUtils.isNotEmpty(getValue("active")) && getValue("active").equals("1");
    }
    /**
     * True after setSent has run on this object, or when the parsed JSON carried "sent" set to
     * "1".
     */
    public boolean isSent() {
        return StringUtils.isNotEmpty(getValue("sent")) && getValue("sent").equals("1");
    }

    /**
     * Rewrites the selection into both the stored JSON and the answers list, then hands the object
     * to the data manager. The JSON is parsed fresh from "data" so that the two copies agree.
     */
    public void selectAnswer(List<VotingAnswer> selected) {
        String jsonData = this.getValue("data");
        if (StringUtils.isNotEmpty(jsonData)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("answer")) {
                    JSONArray jsonAnswers = jsonObject.getJSONArray("answer");
                    // Answers are paired with JSON elements by index. For example, with answers
                    // whose ids are 1 to 4 and a selection holding an answer with id 3, only JSON
                    // element 2 gets "selected":"1", and the key is removed from the other three.
                    for (int i = 0; i < this.answers.size(); i++) {
                        // selected must be written to json
                        // and stored to dataManager
                        JSONObject answerObject = jsonAnswers.getJSONObject(i);
                        if (selected.contains(this.answers.get(i))) {
                            answerObject.put("selected", "1");
                            this.answers.get(i).selected = true;
                        } else {
                            // The key is removed rather than set to "0", because the constructor
                            // treats a missing key as not selected.
                            answerObject.remove("selected");
                            this.answers.get(i).selected = false;
                        }
                    }
                }
                // Puts the rewritten JSON back under "data", so the selection is included when the
                // object is stored.
                this.addValue ("data", jsonObject.toString());
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + jsonData + "\n error: " + e.getMessage());
            }
        }
        // Runs whether or not the JSON update above succeeded or took place.
        Application.getDataManager().insertData("data", this);
    }
    
    public void setSent() {
        String jsonData = this.getValue("data");
        if (StringUtils.isNotEmpty(jsonData)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonData);
                // The flag is set both in the JSON and as a plain value. isSent reads the plain
                // value, and the constructor restores it from the JSON.
                jsonObject.put("sent", "1"); // "sent":"1"
                this.addValue("sent", "1");
                this.addValue ("data", jsonObject.toString());
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + jsonData + "\n error: " + e.getMessage());
            }
        }
        Application.getDataManager().insertData("data", this);
    }
    
    public boolean showResult() {
        return StringUtils.isNotEmpty(getValue("show_result")) && getValue("show_result").equals("1");
    }

    @Override
    public String toString() {
        // Joins the question and the description with ": ".
        return getQuestion() + ": " + getDescription();
    }
}
