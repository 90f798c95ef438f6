// Stand-in for the consent SDK's resource holders and UI response, which no registry serves. The resources live in
// src/main/res (uc_consent.xml, uc_cookie_card.xml); the icons are platform drawables.
package com.usercentrics.sdk.ui

import com.pelrivo.android.saw.R
import com.usercentrics.sdk.UsercentricsServiceConsent

public object Dimens {
    public val DEFAULT_MARGIN: Int = R.dimen.uc_default_margin
    public val cardMargin: Int = R.dimen.uc_card_margin
    public val cardMarginHorizontal: Int = R.dimen.uc_card_margin_horizontal
    public val cardMarginVertical: Int = R.dimen.uc_card_margin_vertical
    public val modelMarginHorizontal: Int = R.dimen.uc_model_margin_horizontal
    public val modelMarginVertical: Int = R.dimen.uc_model_margin_vertical
}

public object IconResources {
    public val CLOSE: Int = android.R.drawable.ic_menu_close_clear_cancel
    public val CHECK: Int = android.R.drawable.checkbox_on_background
    public val ARROW: Int = android.R.drawable.arrow_down_float
    public val SETTINGS: Int = android.R.drawable.ic_menu_preferences
    public val INFO: Int = android.R.drawable.ic_dialog_info
    public val LINK: Int = android.R.drawable.ic_menu_share
}

public object Ids {
    public val ucCookieCardTitle: Int = R.id.ucCookieCardTitle
    public val ucCookieCardTitleDivider: Int = R.id.ucCookieCardTitleDivider
    public val ucCardContent: Int = R.id.ucCardContent
}

public object Layouts {
    public val ucCookieCard: Int = R.layout.uc_cookie_card
}

public object Styles {
    public val dialogTheme: Int = R.style.UcDialogTheme
}

/** What the predefined UI answers: the consents after the user's action. */
public data class PredefinedUIResponse(val consents: List<UsercentricsServiceConsent>, val controllerId: String)
