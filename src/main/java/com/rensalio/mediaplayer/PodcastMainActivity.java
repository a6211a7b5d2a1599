/*
 * Lists podcast subscriptions from SubscriptionProvider, sorted by title, with each row showing
 * the title and the url. The add button passes the trimmed text of the url field to
 * PodcastUpdateService.addSubscription. The refresh button asks the service to refresh every
 * subscription. Tapping a row opens ViewPodcastes with the row's id in the "podcast" extra.
 */
package com.rensalio.mediaplayer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.rensalio.mediaplayer.podcast.ViewPodcastes;
import com.rensalio.mediaplayer.podcast.provider.SubscriptionProvider;
import com.rensalio.mediaplayer.podcast.service.PodcastUpdateService;

import base.BaseActivity;

/**
 * The podcast subscriptions: adds one by its feed url, refreshes them all, and opens a tapped one
 * in ViewPodcastes.
 */
public class PodcastMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditText urlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_main);
        urlView = findViewById(R.id.podcast_url);

        // The _id column is required by the cursor adapter, and it supplies the id that
        // onItemClick receives.
        Cursor cursor = getContentResolver().query(SubscriptionProvider.CONTENT_URI,
                new String[] {"_id", "title", "url"}, null, null, "title");
        // Ties the cursor to this activity's lifecycle, so the activity deactivates, requeries and
        // closes it.
        startManagingCursor(cursor);
        ListView list = findViewById(R.id.podcast_list);
        // FLAG_AUTO_REQUERY makes the adapter requery when the provider reports a content change,
        // so the rows follow added or refreshed subscriptions without reopening the screen.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[] {"title", "url"}, new int[] {android.R.id.text1, android.R.id.text2},
                CursorAdapter.FLAG_AUTO_REQUERY));
        list.setOnItemClickListener(this);

        findViewById(R.id.podcast_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PodcastUpdateService.addSubscription(PodcastMainActivity.this, urlView.getText().toString().trim());
            }
        });
        findViewById(R.id.podcast_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PodcastUpdateService.refreshAllSubscriptions(PodcastMainActivity.this);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, ViewPodcastes.class).putExtra("podcast", id));
    }
}
