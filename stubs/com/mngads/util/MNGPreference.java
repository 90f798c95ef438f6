// Stand-in for the Bluestack (com.mngads) network's ad request preferences, which no registry
// serves. The app only passes it from BluestackHelper to the factory, so it has no members.
package com.mngads.util;

public class MNGPreference {
}
