// Stand-in for the ad SDK's targeting information, which no registry serves. The app only passes
// it through, so it has no members.
package com.taltator.addapptr.module;

public class TargetingInformation {
}
