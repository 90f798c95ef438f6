/*
 * Declares no fields or methods, so it adds no behaviour.
 */
package com.pelrivo.android.saw.library.social;

public class SocialHelper {
}
