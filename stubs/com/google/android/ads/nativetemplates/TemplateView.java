// Stand-in for Google's native ad templates (not served here): a plain view that shows its native
// ad as a box in the style's main background colour.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends View {
    private NativeTemplateStyle styles;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd ad) {
        // The ad argument is ignored and only the style's colour is drawn, whereas Google's
        // template fills its views from the ad.
        setBackground(styles.getMainBackgroundColor());
    }
}
