// Stand-in for the GDT (Tencent) ad SDK (com.qq.e), not served by any registry here: the type of
// the SDK's ad screen, which the app recognises to put its tips on.
package com.qq.e.ads;

import android.app.Activity;

public class ADActivity extends Activity {
}
