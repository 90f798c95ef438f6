/*
 * Empty class with no fields or methods.
 */
package com.pelrivo.android.saw.library.activity;

public class MainActivityTablet {
}
