// Stand-in for the consent SDK's common enums, which no registry serves.
package com.usercentrics.sdk.models.common

/** Which consent layer to show; NONE shows nothing. */
public enum class CmpLayer { FIRST_LAYER, NONE }

/** Ordered from silent to verbose. */
public enum class LoggerLevel { NONE, ERROR, WARNING, DEBUG }

public enum class NetworkMode { WORLD, EU }

public enum class UIVariant { DEFAULT }
