/*
 * Empty base callbacks for an ad load result, so subclasses override only the events they need.
 */
package app.ad.listener;

public abstract class AdListenerAdapter {

    public void onAdLoaded(String placementId) {

    }

    public void onAdFailed(int errorCode, String errorMsg) {

    }

}
