/*
 * Shows one podcast, chosen by the "podcast" long extra, with its title, art, description and a
 * list of its episodes read from PodcastDatabase, and lets the user download, cancel or delete
 * episodes and downloaded files. onCreate creates the download folder, opens the database, fills
 * the views, starts and binds PodcastDownloadService, and starts a feed download when online and
 * the last update is more than 24 hours old. The bound service is held in the static
 * downloadService field and is cleared in onDestroy. onCreateContextMenu stores the pressed
 * episode in selectedUrl and selectedSize, which the dialog actions read later, so the menu must
 * be built before those dialogs run. episodeCursor is replaced on each refreshView and closed in
 * onDestroy.
 */
package com.rensalio.mediaplayer.podcast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensalio.mediaplayer.PlaylistCancelListener;
import com.rensalio.mediaplayer.PurchaseActivity;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.AdManager;
import com.rensalio.mediaplayer.podcast.activity.PodcastView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Activity showing a podcast
 *
 */
public class ViewPodcastes extends ListActivity {
    
    /**
     * Status codes compared with the value from downloadService.getStatus; only NOTQUEUED is
     * tested by value, and any other status offers Cancel.
     */
    public static final int DOWNLOADING = 1;
    public static final int WAITING     = 2;
    public static final int NOTQUEUED   = 3;
    
    private static final String TAG = ViewPodcastes.class.getName();
    
    /**
     * Ids passed to showDialog and switched on in onCreateDialog; the delete-downloaded, download,
     * cancel and update cases perform their action and return null, so no managed dialog is kept
     * and the action runs again on each showDialog.
     */
    private static final int DIALOG_DELETE_PODCAST    = 0;
    private static final int DIALOG_DELETE_DOWNLOADED = 1;
    private static final int DIALOG_PODCAST_DOWNLOAD  = 2;
    private static final int DIALOG_PODCAST_CANCEL    = 3;
    private static final int DIALOG_UPDATE_PODCAST    = 4;
    private static final int DIALOG_DELETE_EPISODE    = 5;
    
    /**
     * Options menu ids; MENU_AD_FREE is offset from Menu.FIRST so it stays apart from the two
     * small ids.
     */
    private final static int MENU_DELETE_PODCAST = 0;
    private final static int MENU_UPDATE_PODCAST = 1;
    private static final int MENU_AD_FREE        = Menu.FIRST + 8;
    
    /**
     * Context menu item ids; their values differ from the dialog ids (DELETE_EPISODE is 4 but
     * opens dialog 5), so onContextItemSelected maps them through its switch.
     */
    private static final int DELETE_DOWNLOADED = 5;
    private static final int PODCAST_DOWNLOAD  = 2;
    private static final int PODCAST_CANCEL    = 3;
    private static final int DELETE_EPISODE    = 4;    
    
    /**
     * Request codes for child activities; only ACTIVITY_DELETE_PODCAST with RESULT_OK finishes
     * this activity, and every other result reloads the view.
     */
    private static final int ACTIVITY_VIEW_SHOW = 0;
    private static final int ACTIVITY_DELETE_PODCAST = 1;
    
    TextView titleView;
    private ImageView artView;
    private TextView descriptionView;
    private TextView headerView;
    ImageView coverView;
    ProgressBar progressBar; 
    
    /**
     * Each handler is built with this activity; clearHandler gets a delayed empty message from
     * updateCursor.
     */
    Handler updateHandler = new UpdateHandler(this);
    Handler refreshHandler = new RefreshHandler(this);
    private Handler clearHandler = new ClearHandler(this);
    
	/**
	 * START_UPDATE and REFRESH share the value 1, so they stay distinct only if they go to
	 * different handlers.
	 */
	public final static int START_UPDATE      = 1;
	public final static int STOP_UPDATE       = 2;
	public final static int REFRESH  		  = 1;
	public final static int VIEW_UPDATE  	  = 3;
	
    /**
     * Absolute path ending in a slash; isDownloaded and deleteDownloadedFile append a file name to
     * it directly.
     */
    private String downloadDir;
    
    PodcastDatabase database;
    Cursor episodeCursor;
    EpisodeAdapter episodeAdapter;
    
    private Drawable placeholderDrawable;
    
    private Resources resources;
    
    /**
     * Stays -1 until onCreate reads the "podcast" extra, which also yields -1 when the extra is
     * absent.
     */
    long podcastId = -1; 
    
    private ServiceConnection serviceConnection = new DownloadConnection(this);
    /**
     * Static, so it is shared by every instance of this activity; onDestroy sets it to null after
     * unbinding.
     */
    public static DownloadBinder downloadService = null;
    
    /**
     * Set from the long-pressed row in onCreateContextMenu and read by the dialog actions that
     * follow.
     */
    String selectedUrl;
    long selectedSize; 

    /**
     * Reads the podcast's feed URL and hands it with the still-open podcast cursor to a background
     * DownloadRunnable; when offline the cursor is closed here and a toast is shown instead.
     */
    final void downloadEpisode() {
        Cursor podcast = database.getPodcast(podcastId);
        String url = podcast.getString(podcast.getColumnIndex(PodcastDatabase.COLUMN_URL));
        if(!isNetworkAvailable()) { 
            podcast.close();
            Toast.makeText(getApplicationContext(), R.string.podcast_noconnection, Toast.LENGTH_LONG).show();
        } else {
            new Thread(new DownloadRunnable(this, url, podcast)).start();
        }
    }
    
    /**
     * True only when an active network exists and is connected or connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = 
              (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    
    private static String getFileName(String url) {
        int pos = url.lastIndexOf('/');
        String filename = "";
        if(pos > 0) {
            filename = url.substring(pos+1);
        }
        return filename;
    }
    
    /**
     * Reloads header, art and episode list. A new adapter and cursor replace the old ones, and the
     * old cursor is closed, on every call, including after each returning child activity.
     */
    private void refreshView() {
        Cursor podcast = database.getPodcast(podcastId);
        
        String title   = podcast.getString(podcast.getColumnIndex(PodcastDatabase.COLUMN_TITLE));
        titleView.setText(title);
        
        String description = podcast.getString(podcast.getColumnIndex(PodcastDatabase.COLUMN_DESCRIPTION));
        descriptionView.setText(description);

        Drawable artDrawable;
        byte[] logoBytes = podcast.getBlob(podcast.getColumnIndex(PodcastDatabase.COLUMN_IMAGE));
        // A null image blob falls back to the bundled podcast icon.
        if(logoBytes != null){
            Bitmap bitmap = BitmapFactory.decodeStream(new  ByteArrayInputStream(logoBytes));
            artDrawable = new BitmapDrawable(getResources(), bitmap);
        } else {
            artDrawable = getResources().getDrawable(R.drawable.icon_podcast);
        }
        
        artView.setImageDrawable(artDrawable);
        
        podcast.close();
        
        if (episodeCursor != null) {
            episodeCursor.close();
        }
        episodeCursor = loadEpisodes();
        episodeAdapter = new EpisodeAdapter(getApplication(), this, episodeCursor, 
                new String[] {}, new int[] {});
        // The adapter is built on the fresh cursor so the list and episodeCursor always refer to
        // the same rows used by onCreateContextMenu.
        setListAdapter(episodeAdapter);
        
        // Replaces the "Podcast" placeholder set in onCreate with the description.
        headerView.setText(description);
   }
    
    final Cursor loadEpisodes() {
        return database.getEpisodes(podcastId);
    }

    // Reloads only the title view from the database
    void refreshTitle() {
        Cursor podcast = database.getPodcast(podcastId);
        String title = podcast.getString(podcast.getColumnIndex(PodcastDatabase.COLUMN_TITLE));
        titleView.setText(title);
        titleView.invalidate();
        podcast.close();
    }

    /**
     * Asks the database for an episode id belonging to this podcast and returns that episode's
     * text.
     */
    String getEpisodeText() {
        long episodeId = database.getEpisodeId(podcastId);
        return database.getEpisodeText(episodeId);
    }

    /**
     * Called when the episode cursors gets updated.
     * 
     * @param c a cursor containing all the episodes of the show
     */
    public final void updateCursor(Cursor c) {
        // Does nothing before refreshView has created the adapter; when episodeCursor is null it
        // closes any open context menu, which reads that cursor, and asks clearHandler to run
        // after 1000 ms.
        if(episodeAdapter != null) {
            episodeAdapter.changeCursor(c);
            
            if(episodeCursor == null) {
                
                closeContextMenu();
                clearHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
    
    /**
     * A file counts as downloaded only if it exists and its length equals the stored size exactly,
     * e.g. size 5000 with a 3000-byte partial file gives false; a size of 0 or less returns false
     * without touching storage.
     */
    public final boolean isDownloaded(long fileSize, String url) {
        // Check file exists.
        if(fileSize > 0) {
            String path = downloadDir + getFileName(url);
            File file = new File(path);
            return file.exists() && (file.length() == fileSize);
        } else {
            return false;
        }
    }
    
    /**
     * Returns the result of File.delete, which is false when the file does not exist.
     */
    public final boolean deleteDownloadedFile(String url) {
        String path = downloadDir + getFileName(url);
        File file = new File(path);
        return file.delete();
    }
    
    public final void showDeleteDialog(String url) {
     
      // Built and shown directly rather than through showDialog, so a new dialog is made for each
      // call.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Delete");
      builder.setMessage("Are you sure you want to delete the file?");
      builder.setPositiveButton("Ok", new ConfirmDeleteFileListener(this, url));
      builder.setNegativeButton("Cancel", new PlaylistCancelListener(this));
      builder.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A child returning without RESULT_OK, or any other request code, falls through to
        // refreshView so edits made there show up.
        if (requestCode == ACTIVITY_DELETE_PODCAST && RESULT_OK == resultCode){
            finish();
        }
        else {
            refreshView();
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean result = false; 

        switch (item.getItemId()) {

            case DELETE_DOWNLOADED:
                showDialog(DIALOG_DELETE_DOWNLOADED);
                result = true;
                break;

            case PODCAST_DOWNLOAD:
                showDialog(DIALOG_PODCAST_DOWNLOAD);
                result = true;
                break;

            case PODCAST_CANCEL:
                showDialog(DIALOG_PODCAST_CANCEL);
                result = true;
                break;

            case DELETE_EPISODE:
                showDialog(DIALOG_DELETE_EPISODE);
                result = true;
                break;

            default:
               result = super.onContextItemSelected(item);
        }

        return result;
    }
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // requestWindowFeature must come before setContentView, or Android throws; the custom
        // title layout is then set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.view_podcast);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
                R.layout.window_title_logopodcast);
        
        // Initialise the numerous variables
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        sdcard = sdcard + "/Podcasts/Cutepod/";
        
        // Make sure the output directory exists
        File sdcardDir = new File(sdcard);
        // The mkdirs result is not checked.
        if(!sdcardDir.exists()) {
            sdcardDir.mkdirs();
        }
        
        downloadDir = sdcard;
        
        headerView = findViewById(R.id.PODCAST_HEADING);
        headerView.setText("Podcast");
        
        resources = getResources();
    
        artView = findViewById(R.id.PODCASTTITLE_LOGO);
        descriptionView = findViewById(R.id.PODCAST_OVERVIEW);
        titleView = findViewById(R.id.PODCAST_TITLE);
        coverView = findViewById(R.id.PODCAST_OPTION);
        progressBar = findViewById(R.id.PODCAST_STATUS);
     
        placeholderDrawable = resources.getDrawable(R.drawable.posterdefault);
         
        // The database must be open before refreshView and the last-update check below read from
        // it.
        database = new PodcastDatabase(this);
        database.open();
        
        Intent intent = getIntent();
        // Read before refreshView, which queries by this id.
        podcastId = intent.getLongExtra("podcast", -1);
        
        coverView.setImageDrawable(placeholderDrawable);
        
        coverView.setOnClickListener(new CoverClickListener(this));       
        
        refreshView();
        
        // startService runs first because bindService with flags 0 only connects to a service that
        // already exists; the "outdir" extra passes the download folder.
        Intent downloadIntent = new Intent(this, PodcastDownloadService.class);
        downloadIntent.putExtra("outdir", downloadDir);
        startService(downloadIntent);
        bindService(new Intent().setClass(this, PodcastDownloadService.class), 
                serviceConnection, 0);
        
        ListView lv = getListView();
        // Registers this activity so long-pressing a row calls onCreateContextMenu.
        lv.setOnCreateContextMenuListener(this);
        lv.setTextFilterEnabled(true);
        
        if (isNetworkAvailable()) {
            Cursor podcast = database.getPodcast(podcastId);
            String lastUpdate = podcast.getString(podcast.getColumnIndex(PodcastDatabase.COLUMN_LAST_UPDATE));
            podcast.close();
            
            // Both dates start as now, so an unparseable lastUpdate gives a difference of 0 and no
            // download.
            Date lastUpdateDate = new Date();
            Date currentDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            try {	
                lastUpdateDate = dateFormat.parse(lastUpdate);
            } catch (ParseException e) {		
                e.printStackTrace();
            }

            long difference = currentDate.getTime() - lastUpdateDate.getTime();
            // Integer division drops part-hours, e.g. 90,000,000 ms gives 25 hours and starts a
            // download, while exactly 86,400,000 ms gives 24 and does not.
            long hoursSinceLastUpdate =(difference / (1000 * 60 * 60));
            
            // To check for updating the database 
            if (hoursSinceLastUpdate > 24) {
                downloadEpisode();
            }
        }
        
        AdManager.showBanner(this, R.id.main_view);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the list position, used to move the shared episode cursor to the
        // pressed row before reading it.
        episodeCursor.moveToPosition(info.position);
        
        int urlIndex = episodeCursor.getColumnIndexOrThrow(PodcastDatabase.COLUMN_EPISODE_URL);
        selectedUrl  = episodeCursor.getString(urlIndex);
        
        // size (COLUMN_FILE_SIZE) decides isDownloaded below, while selectedSize is read from
        // COLUMN_LENGTH and kept for later use.
        long size = episodeCursor.getLong(episodeCursor.getColumnIndexOrThrow(PodcastDatabase.COLUMN_FILE_SIZE));
        String title = episodeCursor.getString(episodeCursor.getColumnIndexOrThrow(PodcastDatabase.COLUMN_EPISODE_TITLE));
        selectedSize = episodeCursor.getLong(episodeCursor.getColumnIndexOrThrow(PodcastDatabase.COLUMN_LENGTH));
        
        menu.setHeaderTitle(title);
        int status;
        // When the service is unbound or the remote call fails, the episode is treated as
        // NOTQUEUED, which offers "Download" once the service is bound.
        try {
            
            if(downloadService != null) {
                status = downloadService.getStatus(selectedUrl);
            } else {
                status = NOTQUEUED;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            status = NOTQUEUED;
        }

        // A file already on disk wins over any queue status; Download is offered only while the
        // service is bound, and any status other than NOTQUEUED offers Cancel.
        if(isDownloaded(size, selectedUrl)) {
            menu.add(0, DELETE_DOWNLOADED, 0, "Delete Downloaded");   
        } else if (status == NOTQUEUED) {
            if (downloadService != null) {
                menu.add(0, PODCAST_DOWNLOAD, 0, "Download");  
            }
        } else {
            menu.add(0, PODCAST_CANCEL, 0, "Cancel");
        }

        // Delete Episode is added in every case.
        menu.add(0, DELETE_EPISODE, 0, "Delete Episode");
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;

        switch(id) {
            // This dialog and the delete-episode dialog are returned, so showDialog keeps them and
            // reuses them on later calls.
            case DIALOG_DELETE_PODCAST:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to delete this podcast?")
                       .setCancelable(false)
                       .setPositiveButton("Yes", 
                               new ConfirmDeletePodcastListener(this)
                       )
                       .setNegativeButton("No", 
                               new PlaylistCancelListener(this)
                       );
                dialog = builder.create();
                break;
                
            case DIALOG_DELETE_DOWNLOADED:
                // Shows its own dialog and returns null, so nothing is kept for this id.
                showDeleteDialog(selectedUrl);
                break;
                
            case DIALOG_PODCAST_DOWNLOAD:
                
                try {
                    // Uses downloadService directly; this path is only reached from a context menu
                    // built while the service was bound.
                    downloadService.startDownload(selectedUrl);
                    downloadService.updateDownloads();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
                
            case DIALOG_PODCAST_CANCEL:
                
                try {
                    // Unlike the download case, this path is reached when a status other than
                    // NOTQUEUED was read, which needs the service bound at menu time.
                    downloadService.cancelDownload(selectedUrl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
                
            case DIALOG_UPDATE_PODCAST:
                // Returns null; downloadEpisode itself checks the network and shows a toast when
                // offline.
                downloadEpisode();
				break;
                
            case DIALOG_DELETE_EPISODE:
  
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to delete this Episode?")
                       .setCancelable(false)
                       .setPositiveButton("Yes", 
                               new ConfirmDeleteEpisodeListener(this)
                        )
                        .setNegativeButton("No", 
                                new PlaylistCancelListener(this)
                        );
                dialog = builder.create();
                break;
        }

        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d(TAG, "Creating options menu");
        menu.add(0, MENU_DELETE_PODCAST, 0, "Delete Podcast");
        menu.add(0, MENU_UPDATE_PODCAST, 0, "Update");
        
        // The ad-removal entry appears only when AdManager reports ads are still shown.
        if (!AdManager.isAdFree(this)) {
            menu.add(0, MENU_AD_FREE, 0, R.string.menu_remove_ads);
        }
        
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens before the static reference is cleared so no later call sees a service
        // from a finished activity.
        unbindService(serviceConnection);
        downloadService = null;
        
        // Release and close everything up
        episodeCursor.close();
        database.close();
        
        AdManager.destroy();
        
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long rowId) {
        // Passes the episode row id under "PodcastId" and this podcast's id under
        // "subscriptionId"; the result comes back to onActivityResult.
        Intent i = new Intent(this, PodcastView.class);
        i.putExtra("PodcastId", rowId);
        i.putExtra("subscriptionId", podcastId);
        startActivityForResult(i, ACTIVITY_VIEW_SHOW);  
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handled items return true; unknown ids go to the superclass.
        boolean result = true;
        int id = item.getItemId();
        Log.d(TAG, "Menu item selected: " + id);

        switch (id) {
            case MENU_DELETE_PODCAST:
                showDialog(DIALOG_DELETE_PODCAST);
                break;
      
            case MENU_UPDATE_PODCAST:
                showDialog(DIALOG_UPDATE_PODCAST);
                break;
       
            case MENU_AD_FREE:
                startActivity(new Intent(this, PurchaseActivity.class));
                break;
                
            default:
                result = super.onMenuItemSelected(featureId, item);
        }

        return result;
    }
  
    @Override
    protected void onPause() {
        // Ads are paused before the superclass call and resumed after it in onResume.
        AdManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads episode rows on return to the foreground so status and download changes show in
        // the list.
        episodeCursor.requery();
        AdManager.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
}
