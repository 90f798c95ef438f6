/*
 * Groups the row-kind enums for each list. Items return a constant's ordinal from getViewType, so
 * the order of constants in each enum defines the view-type numbers.
 */
package com.pelrivo.android.saw.library.listitem;

/**
 * Type enum for listitems.
 */
public interface ListItemType {
    public enum SINGLE_ITEM_TYPE_LIST {ENTRY};

    public enum PODCAST_DETAIL_LIST {HEADER_ITEM, EPISODE_ITEM};

    public enum SETTINGS_LIST {TOGGLE_ITEM, DETAILS_ITEM, FACEBOOK_TOGGLE_ITEM, TWITTER_TOGGLE_ITEM, USER_CENTRICS_ITEM};

    public enum VOTING_ANSWER_LIST {VOTING_ANSWER_ITEM};

    public enum SOCIAL_LIST {FACEBOOK_ITEM, TWITTER_ITEM, INSTAGRAM_ITEM, SOUND_CLOUD_ITEM};
}
