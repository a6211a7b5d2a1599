/*
 * Runs podcast work on the IntentService worker thread, one intent at a time. Static helpers build
 * intents whose action is the package prefix plus one of four action names, then start this
 * service. onHandleIntent dispatches on that action. Adding or refreshing a subscription goes
 * through Syndicator, with the podcast database's refresh status set to 0 before the work and 2
 * after it. Episode downloads go through PodcastDownloader and depend on the Wi-Fi-only setting.
 * Refreshing all subscriptions reads every subscription id from SubscriptionProvider and runs the
 * single-subscription refresh for each one in turn.
 */
package com.rensalio.mediaplayer.podcast.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.SystemClock;

import com.rensalio.mediaplayer.MainApplication;
import com.rensalio.mediaplayer.podcast.provider.SubscriptionProvider;

import i4.PodcastDownloader;
import com.rensalio.mediaplayer.podcast.PodcastDatabase;
import i4.Syndicator;

import com.rensalio.mediaplayer.util.PreferenceUtils;
import o4.NetworkUtils;

public class PodcastUpdateService extends IntentService {
    public PodcastUpdateService() {
        super("PodcastUpdateService");
    }

    /**
     * Public entry points add the manual_refresh extra, but the handler reads from_auto_refresh,
     * which these helpers never set, so intents started here never update lastscheduledrefresh.
     */
    public static void addSubscription(Context context, String subscriptionUri) {
        Intent intent = createAddSubscriptionIntent(context,subscriptionUri);
        intent.putExtra("com.rensalio.mediaplayer.podcast.manual_refresh",true);
        context.startService(intent);
    }

    private static Intent createAddSubscriptionIntent(Context context, String subscriptionUri) {
        Intent intent = new Intent(context, PodcastUpdateService.class);
        // The action is the shared prefix plus the constant and must equal the string literal in
        // onHandleIntent's switch; changing only one side makes the intent match no case.
        intent.setAction("com.rensalio.mediaplayer.podcast."+PodcastUpdateService.INTENT_ADD_SUBSCRIPTION);
        intent.putExtra("com.rensalio.mediaplayer.podcast.subscriptionUri", subscriptionUri);
        return intent;
    }

    private static Intent createDownloadPodcastIntent(Context context, long podcastId) {
        Intent intent = new Intent(context, PodcastUpdateService.class);
        intent.setAction("com.rensalio.mediaplayer.podcast."+PodcastUpdateService.INTENT_DOWNLOAD_PODCAST);
        intent.putExtra("com.rensalio.mediaplayer.podcast.podcastId", podcastId);
        return intent;
    }

    private static Intent createRefreshSubscriptionIntent(Context context, long subscriptionId) {
        Intent intent = new Intent(context, PodcastUpdateService.class);
        intent.setAction("com.rensalio.mediaplayer.podcast."+PodcastUpdateService.INTENT_REFRESH_SUBSCRIPTION);
        intent.putExtra("com.rensalio.mediaplayer.podcast.subscriptionId", subscriptionId);
        return intent;
    }

    public static void downloadPodcast(Context context, long podcastId) {
        Intent intent = createDownloadPodcastIntent(context, podcastId);
        intent.putExtra("com.rensalio.mediaplayer.podcast.manual_refresh", true);
        context.startService(intent);
    }

    public static void refreshSubscription(Context context, long subscriptionId) {
        Intent intent = createRefreshSubscriptionIntent(context, subscriptionId);
        intent.putExtra("com.rensalio.mediaplayer.podcast.manual_refresh", true);
        context.startService(intent);
    }

    public static void refreshAllSubscriptions(Context context) {
        Intent intent = new Intent(context, PodcastUpdateService.class);
        intent.setAction("com.rensalio.mediaplayer.podcast."+INTENT_REFRESH_ALL_SUBSCRIPTIONS);
        intent.putExtra("com.rensalio.mediaplayer.podcast.manual_refresh", true);

        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent i) {
        return super.onBind(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Defaults to false, so only intents that explicitly carry from_auto_refresh=true record
        // the scheduled-refresh time below.
        boolean isAutoRefresh = intent.getBooleanExtra("from_auto_refresh",false);

        PodcastDatabase podcastDB = new PodcastDatabase(MainApplication.getAppContext());

        String action = intent.getAction();

        // An intent without an action is ignored before any work is done.
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.rensalio.mediaplayer.podcast.ADD_SUBSCRIPTION":
                try{
                    String subscriptionUri = intent.getStringExtra("com.rensalio.mediaplayer.podcast.subscriptionUri");
                    // Status 0 is written before Syndicator runs and 2 after it returns; if
                    // addSubscription throws an OutOfMemoryError, the error is printed and the
                    // status stays at 0, while other exceptions propagate.
                    podcastDB.setRefreshStatus(0);

                    Syndicator syndicator = new Syndicator(this);
                    syndicator.addSubscription(subscriptionUri);
                    podcastDB.setRefreshStatus(2);
                }catch(OutOfMemoryError oe){
                    oe.printStackTrace();
                }


                break;
            case "com.rensalio.mediaplayer.podcast.DOWNLOAD_PODCAST":
                // -1 is the default for a missing extra, so an intent without a podcast id returns
                // without downloading.
                long podcastId = intent.getLongExtra("com.rensalio.mediaplayer.podcast.podcastId", -1);
                if (podcastId == -1) {
                    return;
                }

                // With Wi-Fi connected the download always starts, whatever the setting says.
                if(NetworkUtils.isWifiConnected()){
                    PodcastDownloader.downloadPodcast(this, podcastId);
                }else{
                    // Without Wi-Fi, only download when the Wi-Fi-only setting is off
                    boolean wifiOnly = PreferenceUtils.getBoolean("refreshwifionly.enabled",false);
                    if (!wifiOnly)PodcastDownloader.downloadPodcast(this, podcastId);
                }


                break;
            case "com.rensalio.mediaplayer.podcast.REFRESH_ALL_SUBSCRIPTIONS":
                // Each nested single-subscription refresh below sets this same flag again and
                // clears it when it finishes.
                PreferenceUtils.putBoolean("IS_REFRESHING",true);

                String[] columns = {"_id"};
                // Only the _id column is needed; a null cursor means no subscription is refreshed.
                Cursor cursor = getContentResolver().query(SubscriptionProvider.CONTENT_URI, columns,null, null, null);
                if (cursor != null) {
                    while(cursor.moveToNext()) {
                        long subscriptionId = cursor.getLong(0);
                        Intent newIntent = createRefreshSubscriptionIntent(PodcastUpdateService.this, subscriptionId);
                        // Calls the handler directly on the current worker thread rather than
                        // starting the service again, so subscriptions refresh one after another
                        // within this one intent; the nested intents carry no from_auto_refresh
                        // extra.
                        onHandleIntent(newIntent);
                    }
                    cursor.close();
                }

                break;
            case "com.rensalio.mediaplayer.podcast.REFRESH_SUBSCRIPTION":
                PreferenceUtils.putBoolean("IS_REFRESHING",true);

                // elapsedRealtime counts milliseconds since boot, so the stored value can only be
                // compared with other elapsedRealtime readings from the same boot; it is written
                // before the subscription id is checked.
                if(isAutoRefresh)PreferenceUtils.putLong("lastscheduledrefresh",SystemClock.elapsedRealtime());
                long subscriptionId = intent.getLongExtra("com.rensalio.mediaplayer.podcast.subscriptionId", -1);
                if (subscriptionId == -1) {
                    return;
                }
                podcastDB.setRefreshStatus(0);
                Syndicator syndicator = new Syndicator(this);
                syndicator.refreshSubscription(subscriptionId);
                podcastDB.setRefreshStatus(2);

                PreferenceUtils.putBoolean("IS_REFRESHING",false);
                break;

        }
    }


    /**
     * Action names; the intent builders append each one to the package prefix.
     */
    private static final String INTENT_ADD_SUBSCRIPTION = "ADD_SUBSCRIPTION";
    private static final String INTENT_DOWNLOAD_PODCAST = "DOWNLOAD_PODCAST";
    private static final String INTENT_REFRESH_SUBSCRIPTION = "REFRESH_SUBSCRIPTION";
    private static final String INTENT_REFRESH_ALL_SUBSCRIPTIONS = "REFRESH_ALL_SUBSCRIPTIONS";
}
