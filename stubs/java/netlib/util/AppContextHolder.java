// Stand-in for the maker's HTTP library (netlib), not served by any registry here: the context set by HttpClientInitializer.init.
package netlib.util;

import android.content.Context;

public class AppContextHolder {
    public static volatile Context context;
}
