// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served by any registry here: the type of the
// SDK's ad screens, which the app recognises to put its tips on (the stand-in ad screen,
// com.anythink.core.api.ATAdActivity, is one).
package com.kwad.sdk.api.proxy;

import android.app.Activity;

public class BaseProxyActivity extends Activity {
}
