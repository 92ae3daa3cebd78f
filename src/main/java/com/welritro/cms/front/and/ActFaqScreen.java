/*
 * Renders one FAQ Item passed as a serializable extra: the question from link as title and text,
 * and the answer from summary rendered as HTML.
 */
package com.welritro.cms.front.and;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.model.Item;

/**
 * Shows one FAQ item from "CONTENT_WIDGET": its question (link) and its HTML answer (summary).
 */
public class ActFaqScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Item item = (Item) getIntent().getSerializableExtra("CONTENT_WIDGET");
        // With no item, the screen closes before any layout is set.
        if (item == null) {
            finish();
            return;
        }
        setContentView(R.layout.other_faq_screen);
        setTitle(item.link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.question_txt)).setText(item.link);
        ((TextView) findViewById(R.id.answer_txt)).setText(Html.fromHtml(item.summary));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item counts as handled.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
