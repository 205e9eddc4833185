/*
 * Handles the No button of the photo-replacement prompt opened by ApplyClickListener: it logs the
 * refusal and shows a short toast on the fragment's activity. It leaves the background and the
 * stored preferences unchanged.
 */
package app.neon;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class AdDeclineListener implements DialogInterface.OnClickListener {
    final ApplyClickListener applyListener;

    AdDeclineListener(ApplyClickListener listener) {
        this.applyListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("NeonFragment", "المستخدم رفض مشاهدة الإعلان، لن يتم منح الخلفية."); // Print a message to Logcat
        Toast.makeText(applyListener.fragment.getActivity(), "يجب مشاهدة الإعلان للحصول على الخلفية.", Toast.LENGTH_SHORT).show();
    }
}
