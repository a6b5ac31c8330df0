/*
 * Keeps NetworkUtils' cached network type in step with the system's connectivity callbacks. Only
 * capability updates change it: a validated network using Wi-Fi is cached as Wi-Fi and any other
 * validated network as mobile.
 */
package app.network.callback;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.net.api.NetworkUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    /**
     * onAvailable and onLost only call through to the base class, so gaining or losing a network
     * does not change the cached type; it moves only on a later validated capability update.
     */
    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
    }

    /**
     * Updates that lack the validated capability leave the cached type unchanged, so a Wi-Fi link
     * without working internet does not switch it to Wi-Fi.
     */
    @Override
    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) { //to check first if the network has the internet access
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                NetworkUtils.getInstance().setCachedNetworkType(NetworkUtils.NET_TYPE_WIFI);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                NetworkUtils.getInstance().setCachedNetworkType(NetworkUtils.NET_TYPE_MOBILE);
            } else {
                // 其他类型网络（包括VPN）默认按移动网络处理
                NetworkUtils.getInstance().setCachedNetworkType(NetworkUtils.NET_TYPE_MOBILE);
            }
        }
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
    }
}
