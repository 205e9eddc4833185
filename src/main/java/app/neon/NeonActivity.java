/*
 * Hosts a NeonFragment that fills the content area. It marks the fragment standalone when
 * getCallingActivity is null, that is, when the activity was not started for a result.
 */
package app.neon;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher activity. It hosts NeonFragment, which runs standalone when no caller waits for a
 * result.
 */
public class NeonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NeonFragment fragment = new NeonFragment();
        fragment.standalone = getCallingActivity() == null;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
