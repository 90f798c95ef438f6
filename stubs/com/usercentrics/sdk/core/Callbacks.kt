// Stand-in for the consent SDK's UI callbacks holder, which no registry serves.
package com.usercentrics.sdk.core

/** Where the host registers its consent UI callbacks. */
public interface CallbacksHolder

public class DefaultCallbacksHolder : CallbacksHolder
