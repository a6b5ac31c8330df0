// Stand-in for the maker's HTTP library (netlib), not served by any registry here: stores the
// params sent with every request and the application context.
package netlib.http.setup;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import netlib.util.AppContextHolder;

public class HttpClientInitializer {
    public static volatile Map<String, String> commonParams = new HashMap<>();

    public static void init(Map<String, String> params) {
        commonParams = new HashMap<>(params);
        try {
            AppContextHolder.context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
