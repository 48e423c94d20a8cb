/*
 * Hosts the settings screen by inflating a layout whose toolbar becomes the action bar and placing
 * a SettingsFragment in its container. On Lollipop and later it plays an inflated enter
 * transition. Back press reports RESULT_OK to the caller before finishing, while the up button
 * finishes with the reverse transition and sets no result here.
 */
package astonishing.maxvolume.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.fragments.SettingsFragment;
import volumelock.vlocker.R;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_layout);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        setupEnterTransition();

        // Runs after setSupportActionBar, so the toolbar is the action bar being configured.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the existing fragment, and replacing it
        // again would drop that instance's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer,
                            new SettingsFragment(),
                            SettingsFragment.class.getSimpleName()).commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.explode);
            getWindow().setEnterTransition(transition);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, including on return from another screen.
        showInterstitialAd();
    }
}
