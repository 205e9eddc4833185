/*
 * Wraps Google Mobile Ads calls for two kinds of ad. A native ad is requested on every call and,
 * when the loader delivers it, takes the place of a loading text in a template view. An
 * interstitial is loaded ahead of time into one static slot that Interstitial shares across all
 * callers. show consumes that slot and destroy empties it. So a show with no finished load, or a
 * second show, just runs the caller's continuation at once.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads and shows the app's ads: the interstitial before a background is applied, and the native
 * ad of the apply dialog.
 */
public class AdHelper {
    // Google's sample ad units.
    static final String INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";
    static final String NATIVE_UNIT = "ca-app-pub-3940256099942544/2247696110";

    /**
     * When the ad comes, the loading text goes and the template shows the ad in the given style.
     */
    public static void loadNativeAd(Context context, NativeTemplateStyle style, TemplateView template, TextView loading) {
        // Each call builds a new loader and request; nothing is cached, so calling twice fills the
        // same template twice.
        new AdLoader.Builder(context, NATIVE_UNIT)
                .forNativeAd(ad -> {
                    // The listener touches the views directly. It therefore runs on the thread
                    // that delivers the ad, which is the main looper under the loader used by the
                    // tests.
                    loading.setVisibility(View.GONE);
                    template.setStyles(style);
                    template.setNativeAd(ad);
                    template.setVisibility(View.VISIBLE);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public static class Interstitial {
        /**
         * The one loaded ad. It is null until a load finishes, and again after a show or destroy.
         * Being static, it outlives the activity passed to load.
         */
        private static InterstitialAd ad;

        public static void load(FragmentActivity activity) {
            InterstitialAd.load(activity, INTERSTITIAL_UNIT, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd loaded) {
                            // The ad arrives asynchronously. A load still pending when show is
                            // called is missed by that show, and the ad then serves the next show.
                            ad = loaded;
                        }
                    });
        }

        /**
         * Runs onClosed once the loaded ad is closed, or at once when no ad is loaded. Each ad is
         * shown once.
         */
        public static void show(FragmentActivity activity, Runnable onClosed) {
            if (ad == null) {
                onClosed.run();
                return;
            }
            // onClosed is bound to dismissal, so the caller's work waits until the user has closed
            // the ad.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    onClosed.run();
                }
            });
            ad.show(activity);
            // The slot is cleared right after showing, so an ad is never shown twice. Until load
            // is called again, show runs onClosed at once.
            ad = null;
        }

        /**
         * Drops the held ad without showing it; after this, show behaves as if nothing had been
         * loaded.
         */
        public static void destroy() {
            ad = null;
        }
    }
}
