package adstub;

/**
 * Stand-in for the ad network's interstitial ad that SplashActivity.showAdmobInterstitial() shows:
 * no ad network is reached here, so an ad never loads and there is never one to show.
 */
public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("No ad loaded");
    }
}
