// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served by any registry here: a feed ad, only
// a field type in the app.
package com.kwad.sdk.api;

public interface KsFeedAd {
}
