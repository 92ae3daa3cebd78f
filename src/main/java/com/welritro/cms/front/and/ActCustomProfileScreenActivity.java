/*
 * Fills the profile screen from AppSession: name and e-mail from its config, the phone field from
 * appKey, and the picture loaded by ApiManager from the config's image URL.
 */
package com.welritro.cms.front.and;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;

/**
 * The user's profile under the "title" extra: picture, name, phone number and e-mail, as the
 * server's "user" block and the MSISDN left them in AppSession.
 */
public class ActCustomProfileScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_profile_screen);
        // The title comes from the launching intent; without the extra, the title is null.
        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.profile_name)).setText(AppSession.config.name);
        ((TextView) findViewById(R.id.profile_phone)).setText(AppSession.appKey);
        ((TextView) findViewById(R.id.profile_email)).setText(AppSession.config.email);
        // The application context is passed, so the load is not tied to this activity.
        ApiManager.loadImage(AppSession.config.imageUrl, (ImageView) findViewById(R.id.profile_image), getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow closes the screen, but every item is reported as handled.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
