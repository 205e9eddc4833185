/*
 * Offers to use a photo as the keyboard background. The positive button launches a content picker
 * for images from this fragment. When the result comes back, the picked content is streamed into
 * DiyCustomActivity.tempPhotoFile, recorded in BackgroundSettings and in the preferences, and only
 * then is the dialog closed. Cancel closes it and changes nothing.
 */
package app.neon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.free.samil.HD.keyboard.activity.DiyCustomActivity;

import app.settings.BackgroundSettings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "my background": the user picks a photo, which is copied to DiyCustomActivity.tempPhotoFile
 * and becomes the active photo background. The dialog stays open until the photo comes back.
 */
public class ThemePickerDialog extends DialogFragment {
    /**
     * This request code is checked in onActivityResult, so other results reaching this fragment
     * are ignored.
     */
    static final int PICK_PHOTO = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setMessage("Use one of your photos as the keyboard background.")
                .setPositiveButton("Choose photo", null)
                .setNegativeButton("Cancel", null)
                .create();
        // Set after show, so that this button does not close the dialog.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO)));
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled pick, or a result without a URI leaves the dialog open
        // and the settings untouched.
        if (requestCode != PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // tempPhotoFile must already point at a writable path. The output stream truncates it, so
        // an earlier photo is replaced rather than appended to.
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
            byte[] buffer = new byte[8192];
            // read blocks until it has at least one byte or reaches the end, where it returns -1.
            // So the loop stops only at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("ThemePickerDialog", "The photo could not be copied", e);
            // On failure the settings keep their old values and the dialog stays open; the file
            // may already be partly overwritten.
            return;
        }
        // The static fields are set first so code already running sees the photo at once. The same
        // values go to the preferences under the keys that init reads back.
        BackgroundSettings.photoSet = true;
        BackgroundSettings.backgroundPath = DiyCustomActivity.tempPhotoFile.getPath();
        SharedPreferences.Editor editor = requireContext()
                .getSharedPreferences(BackgroundSettings.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean("isPhotoSet", true)
                .putString("SelectedBgPath", BackgroundSettings.backgroundPath);
        if (BackgroundSettings.applyAsync) editor.apply();
        else editor.commit();
        // The dialog is closed only after a successful copy. This is the close that the rewired
        // positive button put off.
        dismiss();
    }
}
