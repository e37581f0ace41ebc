package com.mopub.common;

/**
 * Stand-in for the MoPub SDK's activity-lifecycle listener (an ad service, not served, not
 * rebuilt). The custom events here hand none to the SDK, so it has no members.
 */
public interface LifecycleListener {
}
