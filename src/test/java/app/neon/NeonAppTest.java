/*
 * Robolectric tests that drive the neon background screen end to end. start builds NeonActivity,
 * optionally with a calling activity so that the fragment returns a result, and fetches its
 * NeonFragment. Helpers tap grid cells, press buttons in the apply dialog and the floating
 * button's menu, and idle the main looper so that posted work runs, including the stub ads that
 * deliver on that looper. The assertions then read the preferences file, the static
 * BackgroundSettings fields, toasts, dialogs and the activity's result.
 */
package app.neon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.free.samil.HD.keyboard.R;

import app.ads.AdHelper;
import app.settings.BackgroundSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NeonAppTest {
    ActivityController<NeonActivity> controller;
    NeonActivity activity;
    NeonFragment fragment;

    private void start(boolean callerWaits) {
        controller = Robolectric.buildActivity(NeonActivity.class);
        // The calling activity must be set on the shadow before setup. That way NeonActivity's
        // onCreate sees a non-null caller and leaves the fragment not standalone.
        if (callerWaits) shadowOf(controller.get()).setCallingActivity(new ComponentName("caller", "caller.Main"));
        activity = controller.setup().get();
        // Runs whatever startup posted to the main looper before the fragment is looked up.
        shadowOf(getMainLooper()).idle();
        // NeonActivity adds exactly one fragment to its manager, so it is at index 0.
        fragment = (NeonFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(BackgroundSettings.prefsName, Context.MODE_PRIVATE);
    }

    private File giftTheme(String name) throws Exception {
        // This is the folder under external storage whose files the grid lists after the bundled
        // assets. A file made before start appears in the first listing.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.free.samil.HD.keyboard/giftheme");
        dir.mkdirs();
        // Each gift theme is a one-byte file; only its presence and path matter to the grid.
        return Files.write(new File(dir, name).toPath(), new byte[] {1}).toFile();
    }

    private Dialog tapCell(int pos) {
        // Clicks position pos with no view and with the position as the id, which is what the
        // grid's item click listener receives.
        fragment.gridView.performItemClick(null, pos, pos);
        shadowOf(getMainLooper()).idle();
        // The dialog opened by the tap is taken as the latest dialog that Robolectric saw shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a cell and presses "Yes" in the apply dialog, which it returns. */
    private Dialog applyCell(int pos) {
        Dialog dialog = tapCell(pos);
        // There is no idle after Yes, so the stub interstitial's dismissal is still queued.
        // Callers can check the state before the background is actually applied.
        dialog.findViewById(R.id.media_action_yes).performClick();
        return dialog;
    }

    @Test
    public void startShowsAssetsThenGiftThemes() throws Exception {
        File gift = giftTheme("gift.png");
        start(false);
        // Three bundled assets plus the one gift theme gives 4 entries, with the assets first.
        assertEquals(4, fragment.gridView.getAdapter().getCount());
        assertEquals("file:///android_asset/backgroundneon/neon_blue.png", fragment.adapter.getItem(0));
        assertEquals(gift.getPath(), fragment.adapter.getItem(3));
        // Detaching and attaching rebuilds the fragment's view. The count staying at 4 shows the
        // entries are not added a second time.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitNow();
        assertEquals(4, fragment.adapter.getCount());
    }

    @Test
    public void tapOpensApplyDialogWithNativeAdAndNoClosesIt() {
        start(false);
        Dialog dialog = tapCell(0);
        assertTrue(dialog.isShowing());
        assertEquals("Apply This Background ?", ((TextView) dialog.findViewById(R.id.msgText)).getText().toString());
        // The stub AdLoader delivered its native ad during tapCell's idle, so the template is
        // shown and the loading text is gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.my_template).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_loading).getVisibility());

        dialog.findViewById(R.id.media_action_no).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // No is pressed before anything is saved, so the preferences file has no keys at all.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void yesAppliesAfterTheInterstitialAndReturnsThePosition() throws Exception {
        start(true);
        Dialog dialog = applyCell(1);
        // The dialog closes and the toast appears at once, but nothing is saved yet because the
        // interstitial has not been dismissed.
        assertFalse(dialog.isShowing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Background Apply Successfully", toast.getText().toString());
        assertFalse(prefs().contains("SelectedBgPath"));
        // This file is created between Yes and the dismissal. Seeing it at index 3 afterwards
        // shows that the grid is reloaded when the apply completes.
        File gift = giftTheme("new.png");

        // Idling delivers the stub dismissal, which runs the continuation and saves cell 1's asset
        // as the background.
        shadowOf(getMainLooper()).idle();
        assertEquals("file:///android_asset/backgroundneon/neon_green.png", prefs().getString("SelectedBgPath", null));
        assertTrue(prefs().getBoolean("isBgOn", false));
        assertFalse(prefs().getBoolean("isGifOn", true));
        assertFalse(prefs().getBoolean("isColorCodeChange", true));
        assertEquals(gift.getPath(), fragment.adapter.getItem(3));
        assertFalse(fragment.progressDialog.isShowing());
        ShadowActivity shadow = shadowOf(activity);
        // With a caller waiting, the result is RESULT_OK, and the extra selected carries the
        // tapped position, 1.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("selected", -1));
    }

    @Test
    public void standaloneStartSetsNoResult() {
        start(false);
        applyCell(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs().contains("SelectedBgPath"));
        // Standalone, no result is set, so the activity keeps the default RESULT_CANCELED and a
        // null intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void activePhotoBackgroundAsksFirst() {
        // "No" applies nothing.
        prefs().edit().putBoolean("isPhotoSet", true).commit();
        start(false);
        applyCell(2);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // With a photo active, Yes in the apply dialog opens this prompt instead of applying
        // straight away.
        assertEquals(activity.getString(R.string.Take_phot_Use), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Declining shows a toast and leaves the background unsaved.
        assertEquals("يجب مشاهدة الإعلان للحصول على الخلفية.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("SelectedBgPath"));

        // "Yes" clears the photo and applies.
        applyCell(2);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // theme_no stores the applied position, 2. The photo flag is cleared both in the file and
        // in the static field.
        assertEquals(2, prefs().getInt("theme_no", -1));
        assertFalse(prefs().getBoolean("isPhotoSet", true));
        assertFalse(BackgroundSettings.photoSet);
        assertEquals("file:///android_asset/backgroundneon/neon_pink.png", prefs().getString("SelectedBgPath", null));
    }

    /** Clicks an item of the floating button's menu. */
    private PopupWindow clickMenuItem(int index) {
        // The menu opens as a PopupWindow, which is found through the application's shadow rather
        // than the activity.
        activity.findViewById(R.id.floatingButton).performClick();
        shadowOf(getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView();
        // Index 0 opens the photo picker and index 1 picks the default background, as the tests
        // below use them.
        items.performItemClick(null, index, index);
        shadowOf(getMainLooper()).idle();
        return popup;
    }

    @Test
    public void floatingButtonMenuDefaultBackgroundClosesIt() {
        start(false);
        // Item 1 closes the popup and adds no child dialog fragment, unlike item 0.
        assertFalse(clickMenuItem(1).isShowing());
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
    }

    private AlertDialog openPicker() {
        start(false);
        clickMenuItem(0);
        // Item 0 adds the picker dialog fragment as the fragment's only child, and its AlertDialog
        // is taken from it.
        return (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager().getFragments().get(0)).getDialog();
    }

    @Test
    public void myBackgroundMakesThePickedPhotoTheBackground() throws Exception {
        AlertDialog dialog = openPicker();
        // The positive button starts the content picker for a result. Because its listener was set
        // after show, the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        assertTrue(dialog.isShowing());

        // Three known bytes let the copy be checked byte for byte.
        File photo = Files.write(File.createTempFile("photo", ".jpeg").toPath(), new byte[] {7, 8, 9}).toFile();
        // The result goes to the activity, which routes it to the fragment that started the
        // request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(getMainLooper()).idle();
        // During start tempPhotoFile points at temp_photo.jpeg in the app's files folder, so the
        // copy lands there.
        File temp = new File(activity.getFilesDir(), "temp_photo.jpeg");
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(temp.toPath()));
        assertTrue(BackgroundSettings.photoSet);
        assertTrue(prefs().getBoolean("isPhotoSet", false));
        assertEquals(temp.getPath(), prefs().getString("SelectedBgPath", null));
        assertFalse(dialog.isShowing());

        // After that, "Yes" in the apply dialog asks first.
        applyCell(0);
        assertEquals(activity.getString(R.string.Take_phot_Use),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cancelInThePickerChangesNothing() {
        AlertDialog dialog = openPicker();
        // Cancel closes the picker without launching anything, so neither the static flag nor the
        // preferences change.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(BackgroundSettings.photoSet);
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void leavingTheScreenReleasesTheInterstitial() {
        start(false);
        // Destroying the activity releases the held interstitial. The show that follows finds none
        // and runs the callback synchronously.
        controller.pause().stop().destroy();
        boolean[] ran = {false};
        AdHelper.Interstitial.show(activity, () -> ran[0] = true);
        assertTrue(ran[0]);
    }
}
