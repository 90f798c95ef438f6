/*
 * Declares an empty public class in the social view package, with no fields or methods.
 */
package com.pelrivo.android.saw.library.social.view;

public class SettingsSocialFragment
{
}
