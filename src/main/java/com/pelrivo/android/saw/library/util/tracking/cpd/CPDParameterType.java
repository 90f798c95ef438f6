/*
 * Groups tracking parameters so the helper can build bundles per group.
 */
package com.pelrivo.android.saw.library.util.tracking.cpd;

public enum CPDParameterType {
    USER,
    PAGE,
    CONSENT
}
