/*
 * Shows the signed-in number and the subscription details held in ApiManager's static fields, and
 * offers an unsubscribe button. The details block is filled only when
 * ApiManager.subscriptionDetails is set, and its labels come from ApiManager's text fields. A tap
 * disables the button, runs unsubscribeUser on a new thread, then sets the result and closes, so
 * the caller learns the outcome in onActivityResult.
 */
package com.welritro.cms.front.and;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.subscription.SubscriptionResult;

/**
 * "My Account" (the drawer's account group, opened for a result): the subscription's plan and dates
 * under the server's labels, and an unsubscribe button. Unsubscribing goes through
 * ApiManager.unsubscribeUser, and its outcome is handed back as "status" ("success" when the
 * reply names the subscription inactive, else "fail") and "msg".
 */
public class ActUserMyAccount extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_my_account);
        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.account_phone)).setText(AppSession.appKey);
        // With no details loaded, the details view keeps the text from its layout.
        if (ApiManager.subscriptionDetails != null) {
            ((TextView) findViewById(R.id.account_details)).setText(ApiManager.subTypeText + " " + ApiManager.subscriptionDetails.plan
                    + "\n" + ApiManager.subDateText + " " + ApiManager.subscriptionDetails.createdDate
                    + "\n" + ApiManager.renewalText + " " + ApiManager.subscriptionDetails.renewalDate
                    + "\n" + ApiManager.subscriptionDetails.message);
        }
        // Obtained before any click, so the worker thread reuses this same manager.
        final ApiManager manager = ApiManager.getInstance(getApplicationContext());
        Button unsubscribe = (Button) findViewById(R.id.account_unsubscribe);
        unsubscribe.setText(ApiManager.unsubscribeText);
        unsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot start a second unsubscribe request. It is never
                // enabled again because the screen always closes afterwards.
                v.setEnabled(false);
                new Thread(new Runnable() {
                    public void run() {
                        SubscriptionResult result = manager.unsubscribeUser(AppSession.appKey);
                        Intent data = new Intent();
                        // RESULT_OK is set even on failure. A null reply, or any status other than
                        // STATUS_INACTIVE, gives "fail", and a null reply also gets a fixed retry
                        // message.
                        data.putExtra("status", result != null && result.getStatus() == SubscriptionResult.STATUS_INACTIVE ? "success" : "fail");
                        data.putExtra("msg", result != null ? result.getMessage() : "Please try again");
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }).start();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
