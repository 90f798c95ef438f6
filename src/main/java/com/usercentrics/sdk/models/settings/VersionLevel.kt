/*
 * Names the three parts of a version number: major, minor and patch.
 */
package com.usercentrics.sdk.models.settings

internal enum class VersionLevel { MAJOR, MINOR, PATCH }
