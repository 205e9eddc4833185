/*
 * Handles the Yes button of the apply dialog for one grid position. A click first shows a custom
 * success toast. If a custom photo is the current background, it asks for confirmation. Otherwise
 * it goes straight to an interstitial ad, and the ad's completion callback applies the background.
 * The apply dialog is dismissed right after the prompt or the ad is started, before any apply work
 * runs.
 */
package app.neon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.free.samil.HD.keyboard.R;
import com.free.samil.HD.keyboard.common.CustomTextView;

import app.ads.AdHelper;
import app.settings.BackgroundSettings;

class ApplyClickListener implements View.OnClickListener {
    final NeonFragment fragment;
    final int position;
    final Dialog dialog;

    ApplyClickListener(NeonFragment fragment, int position, Dialog dialog) {
        this.fragment = fragment;
        this.position = position;
        this.dialog = dialog;
    }

    /**
     * Applies the background and then flushes the editor, which also saves the SelectedBgPath
     * value that applyBackground stages last. When the fragment is embedded, the chosen position
     * goes back to the activity as a result under "selected".
     */
    private void applyBackgroundChoice(int pos) {
        Log.d("NeonFragment", "Customize your keyboard background for free!"); // Print a message to Logcat

        fragment.applyBackground(pos);

        if (BackgroundSettings.applyAsync) fragment.prefsEditor.apply();
        else fragment.prefsEditor.commit();

        if (!fragment.standalone) {
            Intent result = new Intent();
            result.putExtra("selected", pos);
            fragment.activity.setResult(Activity.RESULT_OK, result);
        }
    }

    @Override
    public void onClick(View view) {
        LayoutInflater layoutInflater = fragment.getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.custom_toast, view.findViewById(R.id.toas));
        CustomTextView tv_msg = layout.findViewById(R.id.toast_text);
        tv_msg.setText("Background Apply Successfully");
        Toast toast = new Toast(fragment.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.setView(layout);
        toast.show();

        // A set photo would be replaced, so the user must confirm first. Yes goes to
        // ConfirmClickListener, which clears the photo flag before applying, and No goes to
        // AdDeclineListener, which applies nothing.
        if (BackgroundSettings.photoSet) {

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            builder.setCancelable(false);
            builder.setMessage(R.string.Take_phot_Use).setPositiveButton("Yes", new ConfirmClickListener(this))
                    .setNegativeButton("No", new AdDeclineListener(this))
                    .show();

        } else {

            AdHelper.Interstitial.show(fragment.getActivity(), () -> applyBackgroundChoice(position));

        }

        dialog.dismiss();

    }
}
