/*
 * Picks the channel whose name best fits a free-text query. Each channel gets a score: one point
 * each if its name starts or ends with any query word (and, when there is a single channel, the
 * same for its description), plus per word a count of occurrences weighted by length and a
 * similarity bonus from Levenshtein distance. Example with query "rock" and channels "Rock FM" and
 * "Jazz": "rock fm" scores 1 for the start, 1×4 for one occurrence and 7−3=4 for similarity, so 9;
 * "jazz" scores 0, so "Rock FM" wins.
 */
package app.channel.task;

import app.channel.model.ChannelModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelMatcher {
    public static ChannelModel findBestMatch(List<ChannelModel> channels, String query) {
        if (channels != null && channels.size() > 0) {
            // With no query there is nothing to rank, so only a single-entry list yields a result.
            if (org.apache.commons.lang3.StringUtils.isEmpty(query)) {
                if (channels.size() == 1) {
                    return channels.get(0);
                }
                return null;
            }

            // Trimmed and lower-cased on both sides, so matching ignores case and surrounding
            // spaces.
            String searchQuery = query.trim().toLowerCase();
            List<Integer> scores = new ArrayList<>();
            for (ChannelModel channel : channels) {
                String channelName = channel.name.trim().toLowerCase();
                String channelDesc = channel.shortDesc != null ? channel.shortDesc.trim().toLowerCase() : "";
                String[] queryWords = searchQuery.split("\\s+");

                int matchScore = 0;
                if (org.apache.commons.lang3.StringUtils.startsWithAny(channelName, queryWords)) {
                    matchScore ++;
                }
                if (org.apache.commons.lang3.StringUtils.endsWithAny(channelName, queryWords)) {
                    matchScore ++;
                }
                if (channels.size() == 1 && org.apache.commons.lang3.StringUtils.startsWithAny(channelDesc, queryWords)) {
                    matchScore ++;
                }
                if (channels.size() == 1 && org.apache.commons.lang3.StringUtils.endsWithAny(channelDesc, queryWords)) {
                    matchScore ++;
                }

                int partialScore = 0;
                if (queryWords.length > 0) {
                    for (String word : queryWords) {
                        // Make longer text first param of string comparison function
                        int matches;
                        String firstWord;
                        String secondWord;
                        // Levenshtein distance never exceeds the longer string's length, so the
                        // similarity term below is never negative, and countMatches searches for
                        // the shorter string inside the longer.
                        if (channelName.length() < word.length()) {
                            firstWord = word;
                            secondWord = channelName;
                        } else {
                            firstWord = channelName;
                            secondWord = word;
                        }
                        matches = org.apache.commons.lang3.StringUtils.countMatches(firstWord, secondWord);
                        partialScore += matches * secondWord.length();
                        partialScore += firstWord.length() - org.apache.commons.lang3.StringUtils.getLevenshteinDistance(firstWord, secondWord);
                    }
                }
                matchScore += partialScore;

                scores.add(matchScore);
            }

            // The list has at least one score here, so max never sees an empty collection.
            int maxScore = Collections.max(scores);
            // A best score of 0 means nothing matched at all, giving null.
            if (maxScore > 0) {
                // indexOf returns the first occurrence, so ties go to the earliest channel in the
                // list.
                int index = scores.indexOf(maxScore);
                if (index >= 0) {
                    return channels.get(index);
                }
            }
        }
        return null;
    }
}
