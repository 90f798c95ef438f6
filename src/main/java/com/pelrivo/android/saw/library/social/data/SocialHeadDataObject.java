/*
 * Wraps a generic data object as the header of a social account. It maps "k1" to a SocialType and
 * copies the display name, picture and short name from the JSON in "data". Unlike posts, an
 * unrecognized code leaves type null rather than UnKnown. Malformed JSON logs a warning and keeps
 * the values added before the failure.
 */
package com.pelrivo.android.saw.library.social.data;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialHeadDataObject extends BaseDataObject {

  private static final String TAG = SocialHeadDataObject.class.getSimpleName();

  private SocialDataObject.SocialType type;

  public SocialHeadDataObject(BaseDataObject o) {
    super(o.getId(), o.getParent(), o.getChildren(), o.getValues());

    // Account codes differ from post codes: Facebook is "fb" here, not "fbpost" or "fbtext".
    String typeString = getValue("k1");

    if (StringUtils.isNotEmpty(typeString)) {
      if (typeString.equals("fb")) {
        type = SocialDataObject.SocialType.Facebook;
      } else if (typeString.equals("twitter")) {
        type = SocialDataObject.SocialType.Twitter;
      } else if (typeString.equals("instagram")) {
        type = SocialDataObject.SocialType.Instagram;
      }
    }

    String attrib = getValue("data");
    if (StringUtils.isNotEmpty(attrib)) {
      try {
        JSONObject obj = new JSONObject(attrib);

        if (obj.has("t")) {
          addValue("name", obj.getString("t"));
        }
        if (obj.has("pic")) {
          addValue("pic", obj.getString("pic"));
        }

        // Only Twitter and Instagram headers take a short name from the JSON.
        if (type == SocialDataObject.SocialType.Twitter || type == SocialDataObject.SocialType.Instagram) {
          if (obj.has("n")) {
            addValue("short_name", obj.getString("n"));
          }
        }

      } catch (JSONException e) {
        android.util.Log.w(SocialHeadDataObject.TAG, "can't convert: " + attrib);
      }
    }
  }

  public String getName() {
    return getValue("name");
  }

  public String getPicURL() {
    return getValue("pic");
  }

  public String getShortName() {
    return getValue("short_name");
  }

  /**
   * The account key comes from "k2", not from the JSON.
   */
  public String getSocialKey() {
    return getValue("k2");
  }

  public SocialDataObject.SocialType getType() {
    return type;
  }

  @Override
  public String toString() {
    return getName();
  }
}
