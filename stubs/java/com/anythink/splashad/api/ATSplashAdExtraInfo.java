// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: what onAdDismiss
// adds about the dismiss (nothing the app reads).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
