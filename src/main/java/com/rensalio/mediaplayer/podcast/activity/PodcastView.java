/*
 * Shows one podcast episode (title, HTML description, subscription icon and download state) and
 * drives its playback through a bound playback service, or through an embedded VideoView for video
 * episodes. A CursorLoader with id 1 loads the episode row for podcastId. loadPodcastIds builds
 * the subscription's ordered id list, which the next and previous buttons step through and wrap
 * around. Between onStart and onStop the activity is bound to the service and listens for its
 * play-state and metadata broadcasts. Each connection or broadcast refreshes the play button and
 * restarts a Handler loop that polls the position and redraws the seek bar and time labels. Shared
 * fields such as podcastId, duration, paused and pendingSeek link the listeners, the loader and
 * that loop.
 */
package com.rensalio.mediaplayer.podcast.activity;

import base.BaseActivity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.podcast.provider.PodcastContentProvider;
import com.rensalio.mediaplayer.podcast.provider.SubscriptionProvider;
import com.rensalio.mediaplayer.podcast.service.PodcastPlaybackService;
import com.rensalio.mediaplayer.podcast.service.PodcastUpdateService;

import java.io.ByteArrayInputStream;

import aidl.IPlaybackService;
import model.PodcastEpisode;
import util.PodcastUtils;
import util.AppActions;

/**
 * Expects the launching Intent to carry the episode id under "PodcastId", its subscription id
 * under "subscriptionId" and optionally a type string under "media_type". A missing id reads as
 * -1.
 */
public class PodcastView extends BaseActivity {

    /**
     * Starts from the Intent and is replaced by the loaded episode's subscription in showPodcast.
     * It selects both the episode list and the icon row.
     */
    long subscriptionId;
    private TextView titleView;
    private TextView descriptionView;
    private MediaController mediaController;
    private ImageButton playButton;
    private ImageButton videoPlayButton;
    ImageButton forwardButton;
    ImageButton backwardButton;
    ImageButton nextButton;
    ImageButton previousButton;
    private ImageButton downloadButton;
    /**
     * Matched by substring: "video" switches to the VideoView path, while "image" or "application"
     * hides the playback controls in onCreate. It is overwritten from the "type" column on each
     * loader delivery.
     */
    String mediaType;
    /**
     * Position of podcastId within podcastIds. loadPodcastIds sets it, and the next and previous
     * buttons move it, wrapping at both ends.
     */
    int podcastIndex;
    /**
     * Episode currently shown. It is compared with the service's getPodcastId() to decide whether
     * the time and seek controls belong to this screen.
     */
    long podcastId;
    /**
     * Episode ids of the subscription in provider order; next and previous index into this array.
     */
    long[] podcastIds;
    private ImageView iconView;
    private VideoView videoView;
    private ProgressDialog progressDialog;
    private PodcastEpisode currentPodcast;
    private final int mode = 0;

    /**
     * Queues a download of the shown episode through the update service when online. Otherwise it
     * only shows a no-network toast.
     */
    private final OnClickListener downloadListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (PodcastUtils.isOnline()) {
                PodcastUpdateService.downloadPodcast(PodcastView.this, podcastId);
            } else {
                Toast.makeText(PodcastView.this, R.string.nonetwork, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };
    /**
     * While false, every loader delivery redraws the episode text and icon.
     */
    boolean dataLoaded = false;
    /**
     * Data source last handed to the service, or read back from it in refreshPlaybackState.
     * togglePlayback calls setDataSource only when the episode's URL differs, so pressing play
     * again on the same episode keeps the existing source.
     */
    private String currentUrl = null;

    /**
     * Formatted strings from the latest progress tick. updateProgress detects the end of the
     * episode when the two are equal.
     */
    public String currentTime;
    public String totalTime;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * Episode length in milliseconds as reported by the service. A value of -1 makes
     * updateProgress fetch it again.
     */
    private long duration;
    /**
     * When true, scheduleProgressUpdate posts nothing, so the polling loop stops. It is set from
     * the service state in updatePlayState and by togglePlayback.
     */
    private boolean paused;
    /**
     * elapsedRealtime of the last seek sent during a drag; it limits drags to one seek per 250 ms.
     */
    private long lastSeekTime;
    /**
     * Target of an in-progress drag in milliseconds, or -1 for none. While it is set,
     * updateProgress draws this value instead of the service position, so the thumb does not jump
     * back.
     */
    private long pendingSeek = -1;
    private boolean trackingTouch = false;

    /**
     * Loader 1 loads the single episode row. It is restarted whenever podcastId changes, so the
     * screen follows next and previous.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
                    // The "type" column is read again by updateDownloadButton from the same
                    // cursor.
                    final String[] PROJECTION = new String[]{
                            "_id",
                            "title",
                            "subscriptionId",
                            "subscriptionTitle",
                            "description",
                            "duration",
                            "fileSize",
                            "url",
                            "type",
                    };
                    // Load this episode from the database
                    if (loaderId == 1) {
                        Uri uri = ContentUris
                                .withAppendedId(PodcastContentProvider.CONTENT_URI, podcastId);

                        return new CursorLoader(PodcastView.this,
                                uri,
                                PROJECTION,
                                null,
                                null,
                                null);

                    }

                    // Any other loader id gets no loader.
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader,
                                           Cursor cursor) {
                    // An empty result leaves the screen unchanged.
                    if (!cursor.moveToFirst()) {
                        return;
                    }
                    currentPodcast = new PodcastEpisode(cursor);

                    // Redraws the text and icon when the row is for a different episode or nothing
                    // has been shown yet. Otherwise only the download state below is refreshed.
                    if (currentPodcast.getId() != podcastId || !dataLoaded) {
                        showPodcast(currentPodcast);
                    }

                    podcastId = currentPodcast.getId();
                    // Reads the type column from this cursor, so it runs while the cursor is still
                    // on the row.
                    updateDownloadButton(currentPodcast, cursor);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // NOP
                }
            };

    /**
     * AIDL proxy to the playback service. It is null until onServiceConnected and again after a
     * disconnect, so its users check it or call it inside a try.
     */
    private IPlaybackService playbackService = null;
    /**
     * Message 1 is the progress tick. Each run draws the progress and reposts itself after the
     * delay updateProgress returns. This forms a loop that scheduleProgressUpdate restarts and
     * that onDestroy and a service disconnect cancel.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long next = updateProgress();
                    scheduleProgressUpdate(next);
                    break;
            }
        }
    };

    /**
     * Draws the current time, seek position and buffer level, and returns the milliseconds until
     * the next tick. Example: a position of 12340 ms gives a delay of 1000 - 340 = 660 ms, so the
     * next tick lands on the 13 s boundary. When the service is not playing, the delay is 500 ms.
     * Without a service it draws nothing and returns 500.
     */
    public long updateProgress() {
        if (playbackService == null) {
            return 500;
        }

        try {

            if (duration == -1) {
                duration = playbackService.getDuration();
            }
            // A pending drag target takes priority over the service position, so the label follows
            // the finger.
            long position = pendingSeek;
            if (pendingSeek < 0) {
                position = playbackService.position();
            }

            long delay = 1000 - position % 1000;

            // With an unknown position or zero duration, the bar is reset to 0 and the time label
            // is left as it is. The division below needs duration > 0.
            if (position >= 0 && duration > 0) {
                currentTimeView.setText(PodcastUtils.formatDuration(PodcastView.this, position / 1000));

                currentTime = PodcastUtils.formatDuration(PodcastView.this, position / 1000);
                totalTime = PodcastUtils.formatDuration(PodcastView.this, duration / 1000);

                // Equal labels at one-second resolution mean the end was reached, so the service
                // is paused here.
                if (currentTime.equals(totalTime)) {
                    playbackService.pause();
                }
                if (!playbackService.isPlaying()) {
                    delay = 500;
                }
                // Maps the position to the bar's 0..1000 range; for example, 30000 ms of 120000 ms
                // gives 250.
                seekBar.setProgress((int) (position * 1000 / duration));
            } else {
                seekBar.setProgress(0);
            }

            // The buffer percentage is scaled to the same 0..1000 range, so 40% becomes 400.
            seekBar.setSecondaryProgress(playbackService.getBufferPercentage() * 1000 / 100);

            return delay;
        } catch (Exception e) {
            // Any failure falls through to a 500 ms retry.
            e.printStackTrace();
        }
        return 500;
    }

    /**
     * On connect it reads the duration, URL and playing id and starts polling. On disconnect it
     * clears the tick loop before dropping the proxy, so no further ticks run.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            playbackService = IPlaybackService.Stub.asInterface(iservice);
            refreshPlaybackState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler.removeCallbacksAndMessages(null);
            playbackService = null;
        }
    };

    private final OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user drags seek. The setProgress calls from updateProgress would otherwise feed
            // back into seekTo.
            if (!fromuser || playbackService == null) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            // Allows at most one seek per 250 ms during a drag.
            if (now - lastSeekTime <= 250) {
                return;
            }
            lastSeekTime = now;
            // Inverse of the bar mapping: progress 250 on a 120000 ms episode seeks to 30000 ms.
            pendingSeek = duration * progress / 1000;
            try {
                playbackService.seekTo(pendingSeek);
            } catch (RemoteException ignored) {
            }

            // Moves without a touch drag, such as taps or keys, redraw at once and clear the
            // target. During a drag, pendingSeek stays set until release.
            if (!trackingTouch) {
                updateProgress();
                pendingSeek = -1;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Zeroing this makes the first move of a new drag always pass the throttle.
            lastSeekTime = 0;
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clearing the target first makes the next tick read the service position again.
            pendingSeek = -1;
            trackingTouch = false;
            // The release position is always sent, as a last move within 250 ms of a seek was
            // skipped.
            try {
                if (playbackService != null) {
                    playbackService.seekTo(duration * bar.getProgress() / 1000);
                }
            } catch (RemoteException ignored) {
            }
        }
    };

    /**
     * Skips 5 s ahead, clamped to the duration, only when the service holds this screen's episode.
     * If the id lookup fails, playingId keeps its -2 start value.
     */
    private final OnClickListener forwardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playbackService == null) {
                return;
            }
            long playingId = -2;
            try {
                playingId = playbackService.getPodcastId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                if (playingId == podcastId) {
                    // Example: at 118000 of 120000 ms, 123000 exceeds the duration, so the seek
                    // goes to 120000.
                    long newPos5 = playbackService.position() + 5000;
                    if (newPos5 <= playbackService.getDuration()) {
                        playbackService.seekTo(newPos5);
                    } else {
                        playbackService.seekTo(playbackService.getDuration());
                    }
                }

            } catch (RemoteException ignored) {
            }
        }
    };

    /**
     * Mirror of the forward button: it goes 5 s back, clamped at 0, so a position of 3000 ms seeks
     * to 0.
     */
    private final OnClickListener backwardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playbackService == null) {
                return;
            }
            long playingId = -2;
            try {
                playingId = playbackService.getPodcastId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                if (playingId == podcastId) {
                    long newPosBack5 = playbackService.position() - 5000;
                    if (newPosBack5 >= 0) {
                        playbackService.seekTo(newPosBack5);
                    } else {
                        playbackService.seekTo(0);
                    }
                }
            } catch (RemoteException ignored) {
            }
        }
    };

    /**
     * Within the first 2 s of the service position, this steps to the previous episode (wrapping
     * from index 0 to the last), reloads it and pauses playback. Later than 2 s, it restarts the
     * current playback from 0 and sends a play command.
     */
    private final OnClickListener previousListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playbackService == null) {
                return;
            }

            // Acts only for a positive id, so the -1 default from a missing extra does nothing.
            if (podcastId > 0) {
                try {
                    // This is the service's position, which may belong to a different episode than
                    // the one shown.
                    if (playbackService.position() < 2000) {

                        if (podcastIndex > 0) {
                            podcastIndex -= 1;
                        } else {
                            podcastIndex = podcastIds.length - 1;
                        }

                        podcastId = podcastIds[podcastIndex];
                        // Restarting loader 1 with the new podcastId reloads the title,
                        // description, icon and type.
                        PodcastView.this.getLoaderManager().restartLoader(1, null, loaderCallbacks);

                        if (playbackService.isPlaying()) {
                            playbackService.pause();
                            updatePlayState();
                        }

                        // Unless the new episode is the one loaded in the service, its time and
                        // seek controls are hidden until it is played.
                        int shown = playbackService.getPodcastId() == podcastId ? View.VISIBLE : View.INVISIBLE;
                        seekBar.setVisibility(shown);
                        totalTimeView.setVisibility(shown);
                        currentTimeView.setVisibility(shown);
                    } else {
                        seekBar.setVisibility(SeekBar.VISIBLE);
                        totalTimeView.setVisibility(TextView.VISIBLE);
                        currentTimeView.setVisibility(TextView.VISIBLE);
                        playbackService.seekTo(0);
                        PodcastUtils.sendPlaybackCommand(PodcastView.this, "play");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Steps forward through podcastIds, wrapping from the last index to 0. It then reloads the
     * episode and pauses any playback. Time and seek controls are shown only if the service's
     * episode is the new one.
     */
    private final OnClickListener nextListener = new OnClickListener() {
        // Kept across clicks: when the service calls below throw, the id stored by an earlier
        // click is the one compared.
        long lastPlayingId = -2;

        @Override
        public void onClick(View v) {

            if (podcastId > 0) {
                if (podcastIndex < podcastIds.length - 1) {
                    podcastIndex += 1;
                } else {
                    podcastIndex = 0;
                }

                podcastId = podcastIds[podcastIndex];
                PodcastView.this.getLoaderManager().restartLoader(1, null, loaderCallbacks);

                try {
                    if (playbackService.isPlaying()) {
                        playbackService.pause();
                        updatePlayState();
                    }

                    lastPlayingId = playbackService.getPodcastId();

                } catch (Exception ignored) {

                }
                if (lastPlayingId == podcastId) {
                    seekBar.setVisibility(SeekBar.VISIBLE);
                    totalTimeView.setVisibility(TextView.VISIBLE);
                    currentTimeView.setVisibility(TextView.VISIBLE);
                } else {
                    seekBar.setVisibility(SeekBar.INVISIBLE);
                    totalTimeView.setVisibility(TextView.INVISIBLE);
                    currentTimeView.setVisibility(TextView.INVISIBLE);
                }
            }
        }
    };

    private final OnClickListener playListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
        }
    };

    /**
     * Shows a spinner, then either pauses, when the service is playing this episode, or starts
     * playback. Video episodes play in the VideoView with the service paused. Other episodes are
     * handed to the service with a data source, ids and metadata. The video path leaves the dialog
     * up until the VideoView reports prepared or error. Any exception only dismisses the dialog.
     */
    private void togglePlayback() {
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();


        try {
            if (playbackService != null) {

                long currentId = playbackService.getPodcastId();

                // Reset first so that the final scheduleProgressUpdate starts polling, unless the
                // pause branch sets it back to true.
                paused = false;

                // Pauses only when the service is playing this very episode. If it is playing a
                // different one, the code falls through and switches to this one.
                if (playbackService.isPlaying() && currentId == podcastId) {
                    playbackService.pause();
                    progressDialog.dismiss();
                    playButton.setImageResource(R.drawable.ic_mp_play);
                    paused = true;
                } else {
                    // Clears the buffer indicator left from earlier playback.
                    seekBar.setSecondaryProgress(0);


                    if ((mediaType != null) && mediaType.contains("video")) {

                        String urlString;
                        // A downloaded copy plays from its local URL without a network check.
                        if (PodcastView.this.currentPodcast.isDownloaded()) {
                            urlString = currentPodcast.getLocalUrl();


                        } else {
                            if (!isNetworkAvailable()) {
                                progressDialog.dismiss();
                                Toast.makeText(PodcastView.this, R.string.nonetwork,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            urlString = currentPodcast.getRemoteUrl();
                        }

                        // Pauses the service audio so it does not play over the video.
                        playbackService.pause();
                        videoPlayButton.setVisibility(ImageButton.INVISIBLE);

                        try {
                            Uri myVideoUri = Uri.parse(urlString);
                            videoView.setVideoURI(myVideoUri);
                        } catch (Exception e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                        videoView.requestFocus();
                        // Playback starts only once the stream is prepared. The controller is
                        // anchored again when the video size is reported, so it sits over the
                        // resized view.
                        videoView.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoView.seekTo(0);
                                progressDialog.dismiss();
                                videoView.start();
                                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                                    @Override
                                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                                        mediaController.setAnchorView(videoView);
                                    }
                                });

                            }
                        });

                        // Returning true marks the error as handled; the screen then closes after
                        // the toast.
                        videoView.setOnErrorListener(new OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer player, int what, int extra) {

                                Toast.makeText(PodcastView.this, "Can't play this video",
                                        Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                                finish();
                                return true;
                            }
                        });

                    } else {
                        if (PodcastView.this.currentPodcast.isDownloaded()) {
                            String url = currentPodcast.getLocalUrl();
                            // setDataSource is called only when the URL changed, so a paused
                            // episode keeps its source instead of reloading.
                            if (!url.equals(currentUrl)) {
                                playbackService.setDataSource(url);
                                currentUrl = url;
                            }
                        } else {
                            String url = currentPodcast.getRemoteUrl();
                            if (!url.equals(currentUrl)) {
                                // The network check applies only when a new remote source must be
                                // set. A remote URL that is already set is resumed without it.
                                if (!isNetworkAvailable()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(PodcastView.this, R.string.nonetwork,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                playbackService.setDataSource(url);
                                currentUrl = url;
                            }
                        }
                        // The source is set first, then the ids and titles, then the play command.
                        // refreshPlaybackState then reads the duration, URL and id back from the
                        // service and sets the control visibility.
                        playbackService.playPodcast(podcastId, subscriptionId);
                        playbackService.setMetadata(currentPodcast.getTitle(),
                                currentPodcast.getSubscriptionTitle());
                        PodcastUtils.sendPlaybackCommand(PodcastView.this, "play");
                        refreshPlaybackState();
                        progressDialog.dismiss();
                        updatePlayState();
                    }
                }
                // Polls after 1 ms. scheduleProgressUpdate ignores this call when the pause branch
                // has set paused.
                scheduleProgressUpdate(1);
            }
        } catch (
                Exception ignored) {
            progressDialog.dismiss();
        }

    }

    /**
     * A metadata change redraws the button and polls at once. A play-state change redraws the
     * button and schedules the next tick after the delay computed by updateProgress.
     */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rensalio.mediaplayer.podcast.metachanged")) {
                updatePlayState();
                scheduleProgressUpdate(1);
            } else if (action.equals("com.rensalio.mediaplayer.podcast.playstatechanged")) {
                updatePlayState();
                scheduleProgressUpdate(updateProgress());
            }
        }
    };

    /**
     * Queries the subscription's "podcasts" sub-URI and copies the _id column in cursor order. As
     * a side effect, it sets podcastIndex to the row whose id equals podcastId, and leaves it
     * unchanged if no row matches. It returns null when the query gives no cursor and an empty
     * array when there are no rows.
     */
    private long[] loadPodcastIds() {
        Uri uri = Uri.withAppendedPath(
                ContentUris.withAppendedId(SubscriptionProvider.CONTENT_URI, subscriptionId), "podcasts");
        final String[] PROJECTION = new String[]{
                "_id",
                "title",
                "url",
                "fileSize",
                "show_date",
        };
        Cursor c = getContentResolver().query(uri, PROJECTION, null, null, null);
        if (c == null) {
            return null;
        }
        int count = c.getCount();
        long[] list = new long[count];

        // Only the _id column is read here, although more columns are projected.
        c.moveToFirst();
        int colidx = c.getColumnIndexOrThrow("_id");
        for (int i = 0; i < count; i++) {
            list[i] = c.getLong(colidx);
            if (list[i] == podcastId) {
                podcastIndex = i;
            }
            c.moveToNext();
        }
        c.close();

        return list;
    }

    /**
     * Fills the title and description, then takes the subscription id from the episode and loads
     * its icon. As a result, subscriptionId follows the loaded row rather than the Intent.
     */
    private void showPodcast(PodcastEpisode podcast) {
        titleView.setText(podcast.getTitle());

        String htmlDescription = podcast.getDescription();
        // The non-greedy pattern stops at the first ">", so "a<img src=x>b" becomes "ab" before
        // the HTML conversion.
        if (htmlDescription != null) {
            // From API 24 the flags overload is used; legacy mode keeps the older single-argument
            // behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                descriptionView.setText(Html.fromHtml(
                        htmlDescription.replaceAll("<img.+?>", ""), Html.FROM_HTML_MODE_LEGACY));
            } else {
                descriptionView.setText(Html.fromHtml(
                        htmlDescription.replaceAll("<img.+?>", "")));
            }
        }

        // Turns plain web addresses in the description into clickable links.
        Linkify.addLinks(descriptionView, Linkify.WEB_URLS);

        subscriptionId = podcast.getSubscriptionId();
        loadIcon(subscriptionId);
    }

    /**
     * True only with an active, connected network. The download button uses PodcastUtils.isOnline
     * instead.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Removing any queued tick before posting keeps one tick in flight, so repeated calls replace
     * the loop rather than multiply it. While paused, nothing is posted and the loop ends.
     */
    private void scheduleProgressUpdate(long delay) {
        if (!paused) {
            Message message = handler.obtainMessage(1);
            handler.removeMessages(1);
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Shows the pause icon only when the service is playing this episode; a different or stopped
     * episode shows play. paused is updated only for this episode. It also refreshes the duration
     * and the total time label from the service.
     */
    private void updatePlayState() {
        if (playbackService == null) {
            return;
        }
        try {
            if (playbackService.getPodcastId() == podcastId) {
                if (playbackService.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_mp_pause);
                    paused = false;
                } else {
                    playButton.setImageResource(R.drawable.ic_mp_play);
                    paused = true;
                }
            } else {
                playButton.setImageResource(R.drawable.ic_mp_play);
            }
            duration = playbackService.getDuration();
            totalTimeView.setText(PodcastUtils.formatDuration(PodcastView.this, duration / 1000));

        } catch (RemoteException ignored) {
        }
    }

    /**
     * Reads the icon blob from the subscription row with _id = subsId and shows it decoded. A null
     * blob falls back to the default icon drawable.
     */
    private void loadIcon(long subsId) {

        final String[] PROJECTION_ICON = new String[]{

                "_id",
                "title",
                "icon"
        };
        String SELECTED_SUBSCRIPTION = "_id = " + subsId;

        Cursor cursor = getContentResolver().query(
                SubscriptionProvider.CONTENT_URI,
                PROJECTION_ICON,
                SELECTED_SUBSCRIPTION,
                null,
                null
        );
        if (cursor != null) {

            cursor.moveToFirst();
        }

        byte[] iconBytes = new byte[0];
        if (cursor != null) {
            iconBytes = cursor.getBlob(cursor
                    .getColumnIndexOrThrow("icon"));
            cursor.close();
        }
        // Only a null value from the "icon" column selects the default drawable.
        if (iconBytes != null) {
            ByteArrayInputStream inStream = new ByteArrayInputStream(iconBytes);
            Bitmap iconBitmap = BitmapFactory.decodeStream(inStream);
            iconView.setImageDrawable(new BitmapDrawable(getResources(), iconBitmap));

        } else {
            Resources res = getResources();
            iconView.setImageDrawable(res.getDrawable(R.drawable.podcase_icon_unknown_list));
        }
    }

    /**
     * Reads the duration, current URL and playing id from the service. Time and seek controls are
     * shown only when the service holds this episode. It then updates the button and restarts
     * polling. It expects a connected service. A RemoteException leaves the old duration and URL
     * in place and the id at -2.
     */
    private void refreshPlaybackState() {
        long playingId = -2;
        try {
            duration = playbackService.getDuration();
            currentUrl = playbackService.getCurrentUrl();
            playingId = playbackService.getPodcastId();

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        totalTimeView.setText(PodcastUtils.formatDuration(PodcastView.this, duration / 1000));

        if (playingId == podcastId) {
            seekBar.setVisibility(SeekBar.VISIBLE);
            totalTimeView.setVisibility(TextView.VISIBLE);
            currentTimeView.setVisibility(TextView.VISIBLE);
        } else {
            seekBar.setVisibility(SeekBar.INVISIBLE);
            totalTimeView.setVisibility(TextView.INVISIBLE);
            currentTimeView.setVisibility(TextView.INVISIBLE);
        }

        updatePlayState();
        scheduleProgressUpdate(updateProgress());
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the proxy arrives later through
     * serviceConnection.
     */
    private boolean bindPlaybackService() {
        return bindService(new Intent().setClass(this, PodcastPlaybackService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindPlaybackService() {
        unbindService(serviceConnection);
    }

    /**
     * Stores the row's type in mediaType and shows a downloaded icon for audio or video. If the
     * episode is not downloaded, it shows the download icon and attaches its listener. Video types
     * also switch to the video layout. A downloaded episode of any other type keeps its current
     * icon.
     */
    private void updateDownloadButton(PodcastEpisode info, Cursor podcast) {

        mediaType = podcast.getString(podcast.getColumnIndexOrThrow("type"));

        if (info.isDownloaded()) {
            if ((mediaType != null) && mediaType.contains("audio")) {
                downloadButton.setImageResource(R.drawable.ic_downloaded_audio);
            } else if ((mediaType != null) && mediaType.contains("video")) {
                downloadButton.setImageResource(R.drawable.ic_downloaded_video);
            }
        } else {
            downloadButton.setImageResource(R.drawable.ic_action_download);
            downloadButton.setOnClickListener(downloadListener);
        }

        if ((mediaType != null) && mediaType.contains("video")) {
            setupVideoLayout();
        }
    }

    /**
     * Hides the audio controls, shows the VideoView and its play button, and pushes the
     * description down by a third of the screen height (rotations 0, 180 and the default) or width
     * (90 and 270).
     */
    private void setupVideoLayout() {

        int rotation;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        rotation = display.getRotation();
        // Dividing by density and then multiplying by densityDpi/160 cancel out, because density
        // is densityDpi/160. Example: 1920 px at 480 dpi gives 1920 / 3 = 640, then 640 × 3 =
        // 1920, so the top margin is 640.
        float dpHeight = displayMetrics.heightPixels / getResources().getDisplayMetrics().density;
        float dpWidth = displayMetrics.widthPixels / getResources().getDisplayMetrics().density;

        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        dpHeight = dpHeight * ((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        dpWidth = dpWidth * ((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT);

        LinearLayout playControl = findViewById(R.id.play_control);
        LinearLayout playTime = findViewById(R.id.seekbar_time);
        if (playControl != null) {
            playControl.setVisibility(LinearLayout.GONE);
        }
        if (playTime != null) {
            playTime.setVisibility(LinearLayout.GONE);
        }

        RelativeLayout video = findViewById(R.id.video_layout);
        if (video != null) {
            video.setBackgroundColor(Color.parseColor("#eeeeee"));
        }

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
        switch (rotation) {
            case Surface.ROTATION_0:
                p.setMargins(5, (int) (dpHeight / 3), 5, 5);
                break;
            case Surface.ROTATION_90:
                p.setMargins(5, (int) (dpWidth / 3), 5, 5);
                break;
            case Surface.ROTATION_180:
                p.setMargins(5, (int) (dpHeight / 3), 5, 5);
                break;
            case Surface.ROTATION_270:
                p.setMargins(5, (int) (dpWidth / 3), 5, 5);
                break;
            default:
                p.setMargins(5, (int) (dpHeight / 3), 5, 5);
                break;

        }
        descriptionView.setLayoutParams(p);
        videoPlayButton.setVisibility(ImageButton.VISIBLE);
        videoView = findViewById(R.id.video);
        if (videoView != null) {
            videoView.setVisibility(VideoView.VISIBLE);
        }

        // The controller is created once per activity and reused on later loader deliveries.
        if (mediaController == null) {
            mediaController = new MediaController(this);

            mediaController.setAnchorView(videoView);
            //noinspection ConstantConditions
            mediaController.isShowing();
            videoView.setMediaController(mediaController);
        }
        // The video play button goes through the same togglePlayback path as the audio button.
        videoPlayButton.setOnClickListener(playListener);
    }

    /**
     * Sets up the custom action bar, reads the Intent extras, wires the listeners, loads the
     * episode id list and starts loader 1. The service is bound later in onStart, so the listeners
     * see a null service until the connection arrives.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.view_episodes);

        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View v = inflator.inflate(R.layout.viewepisodes_actionbar_view, null);

        TextView actionBarTitle = v.findViewById(R.id.ViewShowTitle);
        ImageButton download = v.findViewById(R.id.download);

        if (AppActions.isLightActionBar(this)) {
            actionBarTitle.setTextColor(Color.BLACK);
            download.setColorFilter(ContextCompat.getColor(download.getContext(), R.color.podcast_menu_icon),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            actionBarTitle.setTextColor(Color.WHITE);
        }

        if (actionBar != null) {
            actionBar.setCustomView(v);
        }

        // Remove left padding of actionbar
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);


        // Starts paused, so no progress tick runs until the service reports playback or the user
        // presses play.
        this.paused = true;

        videoPlayButton = findViewById(R.id.video_btnPlay);
        if (videoPlayButton != null) {
            videoPlayButton.setFocusable(true);
        }

        this.progressDialog = new ProgressDialog(this);
        Intent intent = getIntent();

        this.podcastId = intent.getLongExtra("PodcastId", -1);
        this.subscriptionId = intent.getLongExtra("subscriptionId", -1);
        this.mediaType = intent.getStringExtra("media_type");

        titleView = findViewById(R.id.ViewShowTitle);
        descriptionView = findViewById(R.id.ViewShowDescription);

        backwardButton = findViewById(R.id.btnBackward);

        if (backwardButton != null) {
            backwardButton.setOnClickListener(backwardListener);
        }

        forwardButton = findViewById(R.id.btnForward);

        if (forwardButton != null) {
            forwardButton.setOnClickListener(forwardListener);
        }

        playButton = findViewById(R.id.btnPlay);
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playListener);
        }

        nextButton = findViewById(R.id.btnNext);
        if (nextButton != null) {
            nextButton.requestFocus();
            nextButton.setOnClickListener(nextListener);
        }

        previousButton = findViewById(R.id.btnPrevious);
        if (previousButton != null) {
            previousButton.requestFocus();
            previousButton.setOnClickListener(previousListener);
        }

        downloadButton = findViewById(R.id.download);

        if (downloadButton != null) {
            downloadButton.setOnClickListener(downloadListener);
        }

        iconView = findViewById(R.id.icon);

        // Uses the podcastId and subscriptionId read from the Intent just above.
        this.podcastIds = loadPodcastIds();

        // Image and document types get no playback controls.
        if (mediaType != null && (mediaType.contains("image") || mediaType.contains("application"))) {
            LinearLayout playControl = findViewById(R.id.play_control);
            LinearLayout playTime = findViewById(R.id.seekbar_time);
            if (playControl != null) {
                playControl.setVisibility(LinearLayout.GONE);
            }
            if (playTime != null) {
                playTime.setVisibility(LinearLayout.GONE);
            }
        }

        currentTimeView = findViewById(R.id.currenttime);
        totalTimeView = findViewById(R.id.totaltime);

        seekBar = findViewById(R.id.podcastSeekBar);
        if (seekBar != null) {
            // A maximum of 1000 gives the per-mille mapping used by updateProgress and the seek
            // listener.
            seekBar.setMax(1000);
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekListener);
        }
        // Loader delivery is asynchronous, so currentPodcast stays null until onLoadFinished runs.
        getLoaderManager().restartLoader(1, null, loaderCallbacks);

        if (AppActions.isLightTheme(this)) {

            backwardButton.setColorFilter(ContextCompat.getColor(backwardButton.getContext(), R.color.podcast_menu_icon), PorterDuff.Mode.SRC_ATOP);
            forwardButton.setColorFilter(ContextCompat.getColor(forwardButton.getContext(), R.color.podcast_menu_icon), PorterDuff.Mode.SRC_ATOP);
            nextButton.setColorFilter(ContextCompat.getColor(nextButton.getContext(), R.color.podcast_menu_icon), PorterDuff.Mode.SRC_ATOP);
            previousButton.setColorFilter(ContextCompat.getColor(previousButton.getContext(), R.color.podcast_menu_icon), PorterDuff.Mode.SRC_ATOP);
            playButton.setColorFilter(ContextCompat.getColor(playButton.getContext(), R.color.podcast_menu_icon), PorterDuff.Mode.SRC_ATOP);

            backwardButton.setBackgroundResource(R.drawable.main_background_light);
            forwardButton.setBackgroundResource(R.drawable.main_background_light);
            nextButton.setBackgroundResource(R.drawable.main_background_light);
            previousButton.setBackgroundResource(R.drawable.main_background_light);
            playButton.setBackgroundResource(R.drawable.main_background_light);
            downloadButton.setBackgroundResource(R.drawable.main_background_light);
        } else {
            backwardButton.setBackgroundResource(R.drawable.main_background_dark);
            forwardButton.setBackgroundResource(R.drawable.main_background_dark);
            nextButton.setBackgroundResource(R.drawable.main_background_dark);
            previousButton.setBackgroundResource(R.drawable.main_background_dark);
            playButton.setBackgroundResource(R.drawable.main_background_dark);
            downloadButton.setBackgroundResource(R.drawable.main_background_dark);
        }

    }


    @Override
    protected void onDestroy() {
        dataLoaded = false;
        // Drops any queued tick so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding and registering here, and releasing both in onStop, means the screen tracks the
        // service only while it is visible.
        bindPlaybackService();

        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("com.rensalio.mediaplayer.podcast.playstatechanged");
        stateFilter.addAction("com.rensalio.mediaplayer.podcast.metachanged");
        registerReceiver(playbackReceiver, stateFilter);

    }


    @Override
    protected void onStop() {
        // Undoes the binding and the receiver registration made in onStart.
        unbindPlaybackService();
        unregisterReceiver(playbackReceiver);
        super.onStop();
    }
}
