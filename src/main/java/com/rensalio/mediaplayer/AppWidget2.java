/*
 * Runs a 4x4 home-screen media widget. On each update, the provider shows placeholder text, starts
 * MediaPlayerService, and broadcasts the widget ids to runtime-registered receivers. Update
 * broadcasts that carry song extras are handed to the nested UpdateService. That service builds
 * the widget's views from the title, artist, artwork and theme preference, binds the buttons and
 * list, and pushes the result to every instance. Row clicks come back as clickAction broadcasts,
 * which become play-by-id commands; the provider handles either broadcast only while at least one
 * instance of the widget exists.
 */
package com.rensalio.mediaplayer;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.rensalio.mediaplayer.util.ArtworkUtils;
import com.rensalio.mediaplayer.util.PreferenceUtils;
import com.rensalio.mediaplayer.service.MediaPlayerService;

public class AppWidget2 extends AppWidgetProvider {

    /**
     * Log tag for the debug line in performUpdate.
     */
    private static String logTag = "AppWidget_4x4";

    /**
     * Action of the broadcast a list row sends when tapped; onReceive matches it and starts
     * playback of that row's id.
     */
    public static String clickAction = "com.rensalio.mediaplayer.appwidget2.CLICK";

    /**
     * Handles one refresh per start command, driven by the extras onReceive copies in, and then
     * stops itself.
     */
    public static class UpdateService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A null intent or any other action skips the refresh and only stops the service.
            // Missing extras become -1 for both ids, null for the texts and true for isPlaying.
            if (intent != null && "APPWIDGET2_UPDATE".equals(intent.getAction())) {
                long audioId = intent.getLongExtra("songId", -1);
                String artist = intent.getStringExtra("artist");
                String title = intent.getStringExtra("title");
                long albumId = intent.getLongExtra("albumId", -1);
                boolean isplaying = intent.getBooleanExtra("isPlaying", true);

                performUpdate(artist, title, albumId, audioId, isplaying, null);
            }
            // Done once the views are sent. Not sticky: a killed service is not restarted, and the
            // widget keeps its last views until the next update broadcast.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Sets the tap targets. The artwork opens CuteMainActivity while playing and
         * LayaMainActivity otherwise. The three buttons send commands to MediaPlayerService. Every
         * PendingIntent here uses request code 0 and no flags; the service intents stay separate
         * because their actions differ.
         */
        private void bindClickIntents(Context context, RemoteViews views, boolean isPlaying) {
            ComponentName playerService = new ComponentName(context, MediaPlayerService.class);

            if (isPlaying) {
                Intent pbviewer = new Intent(context, CuteMainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, pbviewer, 0);
                views.setOnClickPendingIntent(R.id.imageView1, pendingIntent);
            }
            else {
                Intent libraryPlaylist = new Intent(context, LayaMainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, libraryPlaylist, 0);
                views.setOnClickPendingIntent(R.id.imageView1, pendingIntent);
            }

            Intent play = new Intent("com.rensalio.mediaplayer.mediaservicecmd.togglepause");
            // The explicit component sends the command straight to MediaPlayerService, so no
            // intent filter has to match the action.
            play.setComponent(playerService);
            views.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getService(context, 0, play, 0));

            Intent ff = new Intent("com.rensalio.mediaplayer.mediaservicecmd.next");
            ff.setComponent(playerService);
            views.setOnClickPendingIntent(R.id.btnFf, PendingIntent.getService(context, 0, ff, 0));

            Intent prev = new Intent("com.rensalio.mediaplayer.mediaservicecmd.previous");
            prev.setComponent(playerService);
            views.setOnClickPendingIntent(R.id.btnRew, PendingIntent.getService(context, 0, prev, 0));
        }

        /**
         * Builds a fresh widget_4x4 layout and replaces the views of all AppWidget2 instances. The
         * steps run in this order: texts, artwork, theme colours, click bindings, list wiring,
         * then the push.
         */
        void performUpdate(String artist, String title, long albumId, long songId, boolean isPlaying, int[] appWidgetIds) {
            Log.d(logTag, "AppWidget2.performUpdate");

            Resources res = getResources();
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_4x4);

            // Storage not available or nothing to play
            CharSequence errorState = null;
            String status = Environment.getExternalStorageState();
            // Storage is checked before the title. A shared or unmounted card shows the busy
            // message even when a title is present, and a removed card shows the missing message.
            // A null title leads to the empty-playlist text only when storage raised neither case.
            if (status.equals(Environment.MEDIA_SHARED) || status.equals(Environment.MEDIA_UNMOUNTED)) {
                errorState = res.getText(R.string.sdcard_busy_title);
            } else if (status.equals(Environment.MEDIA_REMOVED)) {
                errorState = res.getText(R.string.sdcard_missing_title);
            } else if (title == null) {
                errorState = res.getText(R.string.emptyplaylist);
            }

            if (errorState != null) {
                // Show error state to user
                views.setTextViewText(R.id.textTitle, errorState);
                // In error state the message fills the title slot and the artist line is hidden;
                // the normal branch sets the artist line back to visible.
                views.setViewVisibility(R.id.textArtist, View.GONE);

            } else {
                // Normal state
                views.setViewVisibility(R.id.textArtist, View.VISIBLE);
                views.setTextViewText(R.id.textTitle, title);
                views.setTextViewText(R.id.textArtist, artist);
            }

            // The artwork is scaled and centre-cropped to 192x192. When no bitmap results, the
            // unknown-album drawable is shown instead.
            Bitmap bitMap = ArtworkUtils.getArtwork(this, songId, albumId, false);
            bitMap = ThumbnailUtils.extractThumbnail(bitMap, 192, 192);
            if (bitMap != null) {
                views.setImageViewBitmap(R.id.imageView1, bitMap);
            } else {
                views.setImageViewResource(R.id.imageView1, R.drawable.albumart_mp_unknown);
            }

            // The first entry of widget_pref_theme is both the default and the value every branch
            // below compares against. A match gives black icons on light backgrounds, a 0x96ffffff
            // panel and black text. Any other value gives the plain icons, dark backgrounds, a
            // 0x96000000 panel and white text.
            String theme = PreferenceUtils.getString("widget_theme", MainApplication.getAppContext().getResources().getStringArray(R.array.widget_pref_theme)[0]);

            // The play button shows a pause icon while playing and a play icon otherwise, each in
            // the theme's variant.
            if (isPlaying) {
                if (theme.equals(MainApplication.getAppContext().getResources()
                        .getStringArray(R.array.widget_pref_theme)[0])) {
                    views.setImageViewResource(R.id.btnPlay, R.drawable.ic_media_pause_black);
                    views.setInt(R.id.btnPlay, "setBackgroundResource", R.drawable.main_background_light);
                }
                else {
                    views.setImageViewResource(R.id.btnPlay, R.drawable.ic_media_pause);
                    views.setInt(R.id.btnPlay, "setBackgroundResource", R.drawable.main_background_dark);
                }
            } else {
                if (theme.equals(MainApplication.getAppContext().getResources()
                        .getStringArray(R.array.widget_pref_theme)[0])) {
                    views.setImageViewResource(R.id.btnPlay, R.drawable.ic_media_play_black);
                    views.setInt(R.id.btnPlay, "setBackgroundResource", R.drawable.main_background_light);
                }
                else {
                    views.setImageViewResource(R.id.btnPlay, R.drawable.ic_media_play);
                    views.setInt(R.id.btnPlay, "setBackgroundResource", R.drawable.main_background_dark);
                }
            }

            if (theme.equals(MainApplication.getAppContext().getResources()
                    .getStringArray(R.array.widget_pref_theme)[0])) {
                views.setImageViewResource(R.id.btnRew, R.drawable.ic_media_previous_black);
                views.setInt(R.id.btnRew, "setBackgroundResource", R.drawable.main_background_light);
                views.setImageViewResource(R.id.btnFf, R.drawable.ic_media_next_black);
                views.setInt(R.id.btnFf, "setBackgroundResource", R.drawable.main_background_light);

                // The top byte 0x96 is alpha 150 of 255, about 59% opaque over the panel.
                views.setInt(R.id.backPanel1, "setBackgroundColor", 0x96ffffff);
                views.setTextColor(R.id.textTitle, Color.BLACK);
                views.setTextColor(R.id.textArtist, Color.BLACK);
            }
            else {
                views.setImageViewResource(R.id.btnRew, R.drawable.ic_media_previous);
                views.setInt(R.id.btnRew, "setBackgroundResource", R.drawable.main_background_dark);
                views.setImageViewResource(R.id.btnFf, R.drawable.ic_media_next);
                views.setInt(R.id.btnFf, "setBackgroundResource", R.drawable.main_background_dark);

                views.setInt(R.id.backPanel1, "setBackgroundColor", 0x96000000);
                views.setTextColor(R.id.textTitle, Color.WHITE);
                views.setTextColor(R.id.textArtist, Color.WHITE);
            }

            bindClickIntents(this, views, isPlaying);

            // Bindings for listview items
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // set adapter
                Intent svcIntent = new Intent(this, WidgetService4x4.class);
                // setRemoteAdapter with an Intent is used only from API 14. On API 11 to 13 the
                // click template below is still set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    views.setRemoteAdapter(R.id.listView1, svcIntent);
                }

                // the broadcast sent back to this widget when a row is clicked
                Intent openActivityIntent = new Intent(this, AppWidget2.class);

                openActivityIntent.setAction(clickAction);
                // The intent's own URI form becomes its data. With FLAG_UPDATE_CURRENT, the same
                // PendingIntent is reused and refreshed on each update. Fill-in extras supplied
                // for a clicked row, such as the EXTRA_PLAYBACK_ID read in onReceive, are merged
                // into this template.
                openActivityIntent.setData(Uri.parse(openActivityIntent.toUri(Intent.URI_INTENT_SCHEME)));

                PendingIntent openActivityPendingIntent = PendingIntent.getBroadcast(this, 0, openActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                views.setPendingIntentTemplate(R.id.listView1, openActivityPendingIntent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                ComponentName thisWidget = new ComponentName(this, AppWidget2.class);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(thisWidget, views);
                // Marks the list data of every instance as changed, so each list asks its factory
                // for rows again after the views are replaced.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.listView1);
            }
        }
    }

    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * Shows placeholder text at once, then starts MediaPlayerService with the appwidgetupdate2
     * action. It then broadcasts the ids being updated.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Update the widgets via the service
        updateDefaultViews(context, appWidgetIds);
        context.startService(new Intent(context, MediaPlayerService.class).setAction("appwidgetupdate2"));

        // Broadcast
        Intent svcCmd = new Intent("com.rensalio.mediaplayer.mediaservicecmd");
        svcCmd.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so
        // receivers declared in the manifest, this provider among them, do not get it.
        svcCmd.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(svcCmd);
    }

    /**
     * Pushes a minimal view set: the initial text in the title slot and the artist line hidden.
     * This shows until UpdateService replaces it.
     */
    public void updateDefaultViews(Context ctx, int[] appWidgetIds) {
        Resources res = ctx.getResources();
        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_4x4);

        // Display some feedback until updates are in
        views.setTextViewText(R.id.textTitle, res.getText(R.string.widget_initial_text));
        views.setViewVisibility(R.id.textArtist, View.GONE);
        pushViews(ctx, appWidgetIds, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // With no instance of this widget left, both update and click broadcasts are dropped and
        // no service is started.
        if (hasWidgetInstances(context)) {

            if ("com.rensalio.mediaplayer.appwidget2.APPWIDGET_UPDATE".equals(intent.getAction())) {

                int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

                Intent service = new Intent(context, UpdateService.class);
                service.setAction("APPWIDGET2_UPDATE");
                service.putExtra("appWidgetId", appWidgetId);
                service.putExtra("songId", intent.getLongExtra("songId", -1));
                service.putExtra("artist", intent.getStringExtra("artist"));
                service.putExtra("title", intent.getStringExtra("title"));
                service.putExtra("albumId", intent.getLongExtra("albumId", -1));
                // A missing isPlaying becomes false here. Because the extra is always present in
                // these starts, the service's default of true never applies to them.
                service.putExtra("isPlaying", intent.getBooleanExtra("isPlaying", false));

                context.startService(service);
            }
            else if (clickAction.equals(intent.getAction())) {
                // Click handler
                long id = intent.getLongExtra("EXTRA_PLAYBACK_ID", -1);

                // Negative ids start nothing, and that includes the -1 default used when the extra
                // is missing.
                if (id >= 0) {
                    Intent service = new Intent(context, MediaPlayerService.class);
                    service.setAction("com.rensalio.mediaplayer.mediaservicecmd.playid");
                    // The id travels under the key SongId, not the songId key that update
                    // broadcasts use.
                    service.putExtra("SongId", id);
                    context.startService(service);
                }
            }
        }
    }

    /**
     * getClass builds the component from the runtime provider class, the same way pushViews does.
     */
    private boolean hasWidgetInstances(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, getClass());
        int[] widgetIds = manager.getAppWidgetIds(widget);
        return widgetIds.length > 0;
    }

    /**
     * Given ids, only those instances receive the views. With null, every instance of this
     * provider is updated.
     */
    private void pushViews(Context context, int[] appWidgetIds, RemoteViews views) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        if (appWidgetIds != null) {
            manager.updateAppWidget(appWidgetIds, views);
        }
        else {
            ComponentName widget = new ComponentName(context, getClass());
            manager.updateAppWidget(widget, views);
        }
    }
}
