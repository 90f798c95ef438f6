/*
 * Wraps a generic data object as one social media post. The constructor maps the "k1" code to a
 * SocialType and copies fields from the JSON string in "data" into value keys. Text and counts use
 * the same keys for every network, while media fields use keys with a per-network prefix, so the
 * getters branch on type to pick the right key. An empty "k1" leaves type null and an unrecognized
 * code gives UnKnown; both fall to the getters' last branches. On malformed JSON a warning is
 * logged, and values added before the failure are kept.
 */
package com.pelrivo.android.saw.library.social.data;

import com.pelrivo.android.library.data.BaseDataObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialDataObject extends BaseDataObject {

  private static final String TAG = SocialDataObject.class.getSimpleName();

  /**
   * The Enum SocialType.
   */
  public enum SocialType {

    /**
     * The constructor here only produces Facebook, Twitter, Instagram or UnKnown; it never assigns
     * YouTube or SoundCloud.
     */
    Facebook,
    Twitter,
    Instagram,
    YouTube,
    SoundCloud,
    UnKnown
  }

  /**
   * Returned by getMediaType to tell a photo, a link preview and no media apart.
   */
  public enum MediaType {

    Photo,
    Link,
    None
  }

  /**
   * Set only in the constructor; it stays null when "k1" is missing or empty.
   */
  private SocialType type;

  public SocialDataObject(BaseDataObject o) {
    // Takes the source object's id, parent, children and values before the type and JSON fields
    // are derived from them.
    super(o.getId(), o.getParent(), o.getChildren(), o.getValues());

    String typeString = getValue("k1");

    if (StringUtils.isNotEmpty(typeString)) {
      // Some networks have two codes; for example, "fbtext" and "fbpost" both give Facebook.
      if (typeString.equals("fbpost") || typeString.equals("fbtext")) {
        type = SocialType.Facebook;
      } else if (typeString.equals("twitter") || typeString.equals("twitterpic")) {
        type = SocialType.Twitter;
      } else if (typeString.equals("instagram")) {
        type = SocialType.Instagram;
      } else {
        type = SocialType.UnKnown;
      }
    }

    String attrib = getValue("data");
    if (StringUtils.isNotEmpty(attrib)) {
      try {
        // Throws JSONException for malformed text, which the catch below handles.
        JSONObject obj = new JSONObject(attrib);

        // Facebook fields map to shared keys such as post_text and likes, or to f_media_ keys for
        // attached media.
        if (type == SocialType.Facebook) {
          if (obj.has("id_page")) {
            addValue("head_key", obj.getString("id_page"));
          }
          if (obj.has("message")) {
            addValue("post_text", obj.getString("message"));
          }
          if (obj.has("full_picture")) {
            addValue("f_media_picture", obj.getString("full_picture"));
          }
          if (obj.has("type")) {
            addValue("f_media_type", obj.getString("type"));
          }
          if (obj.has("status_type")) {
            addValue("status_type", obj.getString("status_type"));
          }
          if (obj.has("link")) {
            addValue("f_media_link", obj.getString("link"));
          }
          if (obj.has("caption")) {
            addValue("f_media_caption", obj.getString("caption"));
          }
          if (obj.has("description")) {
            addValue("f_media_description", obj.getString("description"));
          }
          if (obj.has("name")) {
            addValue("f_media_name", obj.getString("name"));
          }
          if (obj.has("shares")) {
            // getString also returns numeric counts as strings, so the count getters return text.
            addValue("shares", obj.getString("shares"));
          }
          if (obj.has("likes")) {
            addValue("likes", obj.getString("likes"));
          }
          if (obj.has("comments")) {
            addValue("comments", obj.getString("comments"));
          }

        } else if (type == SocialType.Twitter) {
          // Twitter's favorite and retweet counts become likes and shares, so callers read counts
          // the same way for every network.
          if (obj.has("id_user")) {
            addValue("head_key", obj.getString("id_user"));
          }
          if (obj.has("text")) {
            addValue("post_text", obj.getString("text"));
          }

          if (obj.has("favorite_count")) {
            addValue("likes", obj.getString("favorite_count"));
          }
          if (obj.has("retweet_count")) {
            addValue("shares", obj.getString("retweet_count"));
          }

          if (obj.has("media_url")) {
            addValue("t_media_url", obj.getString("media_url"));
          }
        } else if (type == SocialType.Instagram) {
          // Instagram keeps its picture and link under i_media_ keys.
          if (obj.has("id_user")) {
            addValue("head_key", obj.getString("id_user"));
          }
          if (obj.has("text")) {
            addValue("post_text", obj.getString("text"));
          }
          if (obj.has("likes")) {
            addValue("likes", obj.getString("likes"));
          }
          if (obj.has("comments")) {
            addValue("comments", obj.getString("comments"));
          }
          if (obj.has("image_url")) {
            addValue("i_media_picture", obj.getString("image_url"));
          }
          if (obj.has("link")) {
            addValue("i_media_link", obj.getString("link"));
          }
        }
      } catch (JSONException e) {
        android.util.Log.w(SocialDataObject.TAG, "can't convert: " + attrib);
      }
    }
  }

  public String getComments() {
    return getValue("comments");
  }

  public String getDateTime() {
    // HH is the 24-hour clock.
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm", Locale.getDefault());
    // A missing or non-numeric sort value makes parseLong throw, and the method returns null.
    try {
      // sort holds seconds; its absolute value is scaled to milliseconds. For example,
      // "1500000000" becomes 1,500,000,000,000 ms since the epoch.
      long dateLong = (Math.abs(Long.parseLong(getValue("sort"))) * 1000);
      Date date = new Date(dateLong);
      return sdf.format(date);
    } catch (Exception e) {
      android.util.Log.e(TAG, "Could not convert date : " + e.getMessage());
      return null;
    }
  }

  public String getHeadKey() {
    return getValue("head_key");
  }

  public String getLikes() {
    return getValue("likes");
  }

  /**
   * Picks the picture key for the type; returns null for UnKnown or a null type.
   */
  public String getMediaPicURL() {
    if (type == SocialType.Facebook) {
      return getValue("f_media_picture");
    } else if (type == SocialType.Twitter) {
      return getValue("t_media_url");
    } else if (type == SocialType.Instagram) {
      return getValue("i_media_picture");
    } else {
      return null;
    }
  }

  public MediaType getMediaType() {
    if (type == SocialType.Facebook) {
      // The isNotEmpty check keeps equals from being called on a null value.
      if (StringUtils.isNotEmpty(getValue("f_media_type")) && getValue("f_media_type").equals("photo")) {
        return MediaType.Photo;
      } else if (StringUtils.isNotEmpty(getValue("f_media_type")) && getValue("f_media_type").equals("link")) {
        return MediaType.Link;
      } else {
        return MediaType.None;
      }
    } else if (type == SocialType.Twitter) {
      // Twitter posts report Photo whether or not a media URL was stored.
      return MediaType.Photo;
    } else {
      return MediaType.None;
    }
  }

  public String getPostID() {
    return getValue("k2");
  }

  /**
   * For Twitter the post link is the media URL, the same value getMediaPicURL returns.
   */
  public String getPostLink() {
    if (type == SocialType.Facebook) {
      return getValue("f_media_link");
    } else if (type == SocialType.Twitter) {
      return getValue("t_media_url");
    } else {
      return null;
    }
  }

  public String getPostLinkCaption() {
    if (type == SocialType.Facebook) {
      return getValue("f_media_caption");
    } else {
      return null;
    }
  }

  public String getPostLinkDescription() {
    if (type == SocialType.Facebook) {
      return getValue("f_media_description");
    } else {
      return null;
    }
  }

  public String getPostLinkName() {
    if (type == SocialType.Facebook) {
      return getValue("f_media_name");
    } else {
      return null;
    }
  }

  public String getPostText() {
    return getValue("post_text");
  }

  /**
   * Facebook and Twitter URLs are built from the post ID in "k2"; Instagram uses its stored link.
   */
  public String getPostUrl() {
    if (type == SocialType.Facebook) {
      return "http://www.facebook.com/" + getPostID();
    } else if (type == SocialType.Twitter) {
      return "https://twitter.com/ExampleStation/status/" + getPostID();
    } else if (type == SocialType.Instagram) {
      return getValue("i_media_link");
    } else {
      return null;
    }
  }

  public String getShares() {
    return getValue("shares");
  }

  public SocialType getType() {
    return type;
  }

  public boolean hasMediaPic() {
    if (type == SocialType.Facebook) {
      return StringUtils.isNotEmpty(getValue("f_media_picture"));
    } else if (type == SocialType.Twitter) {
      return StringUtils.isNotEmpty(getValue("t_media_url"));
    } else if (type == SocialType.Instagram) {
      return StringUtils.isNotEmpty(getValue("i_media_picture"));
    } else {
      // Posts of unknown type report no picture, matching getMediaPicURL returning null for them.
      return false;
    }
  }

  public boolean hasProfile() {
    // Only Facebook and Twitter posts report a profile.
    return type == SocialType.Facebook || type == SocialType.Twitter;
  }

  @Override
  public String toString() {
    // A missing value prints as "null" through string concatenation.
    return getHeadKey() + ": " + getPostText();
  }

  /**
   * Replaces the Facebook picture with the post link, so getMediaPicURL and hasMediaPic then use
   * that link; other types are unchanged.
   */
  public void updateMediaPicURL() {
    if (type == SocialType.Facebook) {
      addValue("f_media_picture", getValue("f_media_link"));
    }
  }

}
