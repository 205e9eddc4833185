/*
 * Handles the Yes button of the photo-replacement prompt. It stores the chosen position as
 * theme_no and clears the photo flag in both the preferences and BackgroundSettings. It then shows
 * an interstitial whose completion callback applies the background in the same way
 * ApplyClickListener does.
 */
package app.neon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import app.ads.AdHelper;
import app.settings.BackgroundSettings;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ApplyClickListener applyListener;

    ConfirmClickListener(ApplyClickListener listener) {
        this.applyListener = listener;
    }

    private void applyBackgroundChoice(int pos) {
        Log.d("NeonFragment", "Customize your keyboard background for free!"); // Print a message to Logcat

        applyListener.fragment.applyBackground(pos);

        if (BackgroundSettings.applyAsync) applyListener.fragment.prefsEditor.apply();
        else applyListener.fragment.prefsEditor.commit();

        if (!applyListener.fragment.standalone) {
            Intent result = new Intent();
            result.putExtra("selected", pos);
            applyListener.fragment.activity.setResult(Activity.RESULT_OK, result);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        applyListener.fragment.prefsEditor.putInt("theme_no", applyListener.position);
        if (BackgroundSettings.applyAsync)
            applyListener.fragment.prefsEditor.apply();
        else
            applyListener.fragment.prefsEditor.commit();
        applyListener.fragment.prefsEditor.putBoolean("isPhotoSet", false);
        // The static flag is cleared together with the stored one, so later apply clicks in this
        // session skip the prompt without rereading preferences.
        BackgroundSettings.photoSet = false;
        if (BackgroundSettings.applyAsync)
            applyListener.fragment.prefsEditor.apply();
        else
            applyListener.fragment.prefsEditor.commit();

        // The position comes from the owning ApplyClickListener, so it is the grid item that was
        // tapped in the apply dialog.
        AdHelper.Interstitial.show(applyListener.fragment.getActivity(), () -> applyBackgroundChoice(applyListener.position));
    }
}
