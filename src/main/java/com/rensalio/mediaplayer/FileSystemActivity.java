/*
 * Browses device storage one folder at a time as a list and plays, queues or files away the
 * media-store songs found under those folders. The root is the parent of the external storage
 * directory when it is mounted, and otherwise the storage directory itself. Each folder opened
 * goes through listDirectory, which records currentPath; onSaveInstanceState and onDestroy keep
 * that path so browsing resumes there. A long press on a file stores its media id in
 * selectedMediaId for the context actions, while the options menu applies the playlist actions to
 * every music row whose path starts with currentPath. The two new-playlist dialogs share one
 * EditText, whose text is set before the dialog is rebuilt.
 */
package com.rensalio.mediaplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.MusicServiceHelper;

public class FileSystemActivity extends ListActivity implements ServiceConnection{

	/**
	 * Shared by onListItemClick and onMenuItemSelected; each of them queries into it and closes it
	 * before returning.
	 */
	Cursor songCursor;
	private FileListAdapter adapter;
	private TextView pathView;
	/**
	 * Count of folder entries at the head of the adapter's list, so positions 0 to folderCount-1
	 * are folders and the rest are files.
	 */
	private int folderCount;								
	private static final int ADD_TO_PLAYLIST = 0;
	private static final int MENU_ADDTOPLAYLIST = 0;
	String currentPath;
	private String rootPath;
	
	private MusicServiceHelper.ServiceBinding serviceToken;
	long selectedMediaId;
	EditText playlistNameInput;

	/**
	 * Dialog and menu ids; the two dialog ids differ only in which OK listener onCreateDialog
	 * attaches.
	 */
	private static final int MENUDIALOG_NEWPLAYLIST = 4;
	private static final int DIALOG_NEWPLAYLIST = 3;
	private static final int FOLDER_NEW_PLAYLIST = 5;
	private static final int FOLDER_PLAYLIST_SELECTED = 6;
	private static final int FOLDER_QUEUE = 7;	
	private static final int SEND_MENU = 8;	
	private static final int MENU_AD_FREE = 9;
	/**
	 * Assigned to extensions in onCreate.
	 */
	String[] audioExtensions = {".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".m4a", ".amr", ".flac" };
	
	String[] extensions;
	/**
	 * Column 0 is aliased to _id and read by findMediaId with getLong(0); column 4 is _data and is
	 * compared with the tapped path in onListItemClick.
	 */
	String[]  mediaProjection = { "audio._id AS _id", "artist", "album", "title", "_data" };
	private String newPlaylistName;
	private int contextPosition;
	/**
	 * Song ids for the current folder, refilled on every options-menu selection and empty when the
	 * query returns no cursor.
	 */
	long[] selectedIds; 
	/**
	 * Registered in onResume and unregistered in onPause, so it is only live while the activity is
	 * in the foreground.
	 */
	private BroadcastReceiver metaReceiver = new MetaChangeReceiver(this);
	private final FileFilter folderFilter = new FolderFilter(this); 
	/**
	 * Opened in onCreate, read there for the start folder and written in onDestroy.
	 */
	private SharedPreferences prefs;

	// number of music files below the given folder
	static int countFolderSongs( FileSystemActivity activity, String path ) {
		ContentResolver resolver = activity.getContentResolver();
		// The LIKE pattern is a plain prefix: "/storage/emulated" becomes "/storage/emulated%",
		// which matches every song path that starts with that text, including those in subfolders.
		String[] pathSelectionArgs = new String[] { path + "%" };
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.getContentUriForPath(path),
				activity.mediaProjection,
				"is_music != 0 AND _data like ? ",
				pathSelectionArgs,
				MediaStore.Audio.Media.DATA + " ASC" );
		// A provider that returns no cursor counts as no songs.
		if (cursor == null) {
			return 0;
		}
		// The count is read before the cursor is closed; the sort order has no effect on it.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

    /**
     * Rebuilds the list for path: its children that pass folderFilter, folders first and then
     * files, each group sorted by FileEntry's own ordering. It also sets the header label and the
     * up control, and it installs a new adapter on every call.
     */
    final void listDirectory( String path ) {

		File currentDir = new File(path);
		File rootDir = new File(rootPath);
		
		// Set first, so the root check below and any later saved state refer to the folder now
		// shown.
		currentPath = path;

		// listFiles returns null when path is not a readable directory. The loop then throws, the
		// empty catch swallows it, and the folder shows with no entries.
		File[] fileArray = currentDir.listFiles(folderFilter);
		List<FileEntry> directories = new ArrayList<FileEntry>();
		List<FileEntry> files = new ArrayList<FileEntry>();
		FileEntry currentEntry;


		try {
			for(File file : fileArray) {
				if(file.isDirectory()) {
					//then it's a folder...
					currentEntry = new FileEntry(file.getName(), "Folder", file.getAbsolutePath());
					directories.add(currentEntry);
				} else {
					//... then it's a file
					currentEntry = new FileEntry(file.getName(), "File", file.getAbsolutePath());
					files.add(currentEntry);
				}
			}
		} catch (Exception e) {}


		// sort both lists.
		Collections.sort(directories);
		Collections.sort(files);
		// Taken before the merge. For example, 3 folders and 5 files give folderCount 3 and a list
		// of 8 entries.
		folderCount = directories.size();
		directories.addAll(files);

		ImageView upIco = findViewById(R.id.path_up_button_image);
		View canvas = findViewById(R.id.path_canvas);
		
		TextView pathLabel = findViewById(R.id.path_label);
		pathLabel.setText(currentDir.getName());



		// A plain string comparison with rootPath. Only below the root does the header show the
		// back icon and act as a parent link; at the root the icon is hidden and the header gets a
		// RootClickListener.
		if (!currentPath.equals(rootPath)){
			upIco.setImageResource(R.drawable.nav_back_ico);
			upIco.setVisibility(View.VISIBLE);
			canvas.setOnClickListener( new ParentClickListener(this));
		}
		else {
			upIco.setVisibility(View.GONE);
			canvas.setOnClickListener( new RootClickListener( this ) );
		}

		adapter = new FileListAdapter( this, this, directories);
		setListAdapter( adapter );
	}
	
	/**
	 * Returns the media-store _id of the row whose _data equals path exactly. It returns -1 when
	 * the provider gives no cursor or no row matches; if several rows match, it takes the first.
	 */
	final long findMediaId( String path ){
		ContentResolver resolver = getContentResolver();
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		//0:_data, 1:song & id
		String[] whereArgs = new String[]{path};
		String whereClause = MediaStore.Audio.Media.DATA +"=?";
		Cursor cursor = resolver.query(uri, mediaProjection, whereClause, whereArgs, null);
		long ret = -1;
		if (cursor!=null){
			if (cursor.getCount()==0) cursor.close();
			else{
				// moveToNext from the before-first position lands on the first row.
				cursor.moveToNext();
				ret = cursor.getLong(0);
				cursor.close();
			}
		}
		return ret;
	}
    
    @Override
    public boolean onContextItemSelected( MenuItem item ) {
    	
		// The id looked up in onCreateContextMenu for the long-pressed file; it is -1 if that file
		// has no media row.
		long mid = selectedMediaId;
		ContentResolver resolver = getContentResolver();

        switch (item.getItemId()) {

            case 129: // new playlist
            	// The name text is set before showDialog because the same EditText instance is
            	// reused by both playlist dialogs; each showing builds its dialog anew around it.
            	newPlaylistName = PlaylistUtils.makePlaylistName(resolver, getString(R.string.untitled_file_name));
            	playlistNameInput.setText(newPlaylistName);
            	// removeDialog drops the cached dialog so onCreateDialog builds it again around
            	// the shared name field.
            	removeDialog(DIALOG_NEWPLAYLIST);
            	showDialog(DIALOG_NEWPLAYLIST);
                break;

            case 130: // existing playlist
            	// The chosen playlist's id is carried as the "playlist" extra on the item's
            	// intent, with 0 when it is absent.
            	long id = item.getIntent().getLongExtra("playlist", 0L);
            	PlaylistUtils.addSongsToPlaylist(resolver, id, new long[]{ mid });
            	break;
            	
            case 131: // set as ringtone
            	PlaylistUtils.setRingtone( this, mid );
            	break;
            	
            case 128: // queue
            	PlaylistUtils.addToCurrentPlaylist(this, new long[]{ mid });
            	break;
                    
            case SEND_MENU:
            	PlaylistUtils.sendFile(this, mid);
            	break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
		
		// If storage is mounted, "/storage/emulated/0" gives a rootPath of "/storage/emulated";
		// otherwise rootPath stays the storage path itself.
		String rootDirectory = Environment.getExternalStorageDirectory().getPath();
		Boolean hasSD = false;
		
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals(state)) {
			hasSD = true;
		}
	
		//set rootPath to default
		rootPath = rootDirectory;
	
		// if external storage is mounted, use the parent of its directory as root
		if (hasSD){ 
		    File sdcard = new File(rootDirectory); 
		    rootPath = sdcard.getParent();
		}	
	
		// Window features must be requested before setContentView, which comes further down.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setVolumeControlStream( AudioManager.STREAM_MUSIC );



		prefs = getSharedPreferences( "com.rensalio.mediaplayer.folder", MODE_PRIVATE );

		// A bundle from recreation takes priority over the stored preference; on a first run the
		// preference defaults to rootPath.
		if( savedInstanceState != null ) {
			// restored after the activity was recreated
			currentPath = savedInstanceState.getString("dirPath");
		} else {
			// otherwise start from the path saved on destroy
			currentPath = prefs.getString("currentPath", rootPath);
		}

        setContentView( R.layout.file_list );

        Window w = getWindow();
        w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title); 


		pathView = findViewById(R.id.title_bar_label);

		//reference to main music filetypes
		extensions = audioExtensions;

		// list the directory
		listDirectory(currentPath);


		//bind to the service for adding to playlists.
		serviceToken = MusicServiceHelper.bindToService(this, this);

		// The single name field that both playlist dialogs embed; onCreateDialog detaches it from
		// any earlier dialog.
		playlistNameInput = new EditText (this);

		// initialize listview
		ListView listView = getListView();
		listView.setOnCreateContextMenuListener( this );
		listView.setTextFilterEnabled( true );
		pathView.setText( "Folders" );
		
		AdManager.showBanner(this, R.id.banner_bottom);

    }
    
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    // Kept so the position of the long-pressed entry outlives this callback.
	    contextPosition = info.position;
	
	    FileEntry currentEntry = adapter.getEntry(contextPosition);
	    String contextPath = currentEntry.getPath();
	
	    // if context menu's source is folder
	    if( currentEntry.getType().equalsIgnoreCase("folder") || currentEntry.getType().equalsIgnoreCase("parent directory")) {
	        // do nothing
	    } else {	
	        // menu items
	        SubMenu sub = menu.addSubMenu( 0, MENU_ADDTOPLAYLIST, 0, R.string.playlist_menu_addto );
	        PlaylistUtils.makePlaylistMenu(getContentResolver(), sub);
	        menu.add( 0, 131, 0, R.string.set_as_ringtone);
	        menu.add( 0, SEND_MENU, 0, R.string.send_file );
	        // The lookup uses an exact path match, so a file the media store has not indexed
	        // leaves -1.
	        selectedMediaId = findMediaId( contextPath );
	    }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // A view has one parent: the shared name field leaves the playlist dialog built before.
        if (playlistNameInput.getParent() != null) {
            ((ViewGroup) playlistNameInput.getParent()).removeView(playlistNameInput);
        }
        
        // Both ids build the same "Playlist name" dialog. The OK listener differs:
        // DIALOG_NEWPLAYLIST comes from the single-file context menu and MENUDIALOG_NEWPLAYLIST
        // from the folder options menu. Any other id yields null.
        switch (id) {
        case DIALOG_NEWPLAYLIST:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Playlist name");
            builder.setView(playlistNameInput);
            builder.setPositiveButton("Ok", new NewPlaylistOkListener(this));
            builder.setNegativeButton("Cancel", new PlaylistCancelListener(this));
            dialog = builder.create();
            break;
        case MENUDIALOG_NEWPLAYLIST:
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setMessage("Playlist name");
            builder2.setView(playlistNameInput);
            builder2.setPositiveButton("Ok", new MenuPlaylistOkListener(this));
            builder2.setNegativeButton("Cancel", new PlaylistCancelListener(this));
            dialog = builder2.create();
            break;
        default:
            dialog = null;
            break;
        }
        
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ){
		super.onCreateOptionsMenu(menu);
		SubMenu addToMenu = menu.addSubMenu(0, ADD_TO_PLAYLIST, 0, "Add folder to playlist");
		
		ContentResolver resolver = getContentResolver();
		String[] cols = new String[]{ MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
		if (resolver == null) {
            System.out.println("resolver = null");
        } else {
            // Playlists with empty names are skipped, and the rest are sorted by name.
            String whereclause = MediaStore.Audio.Playlists.NAME + " != ''";
            Cursor playlistCursor = resolver.query(
            		MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    cols, whereclause, null,
                    MediaStore.Audio.Playlists.NAME);
            // Submenu group 1 holds queue, then new playlist, then one FOLDER_PLAYLIST_SELECTED
            // item per playlist, which carries its id as the "playlist" extra.
            addToMenu.clear();
            addToMenu.add(1, FOLDER_QUEUE, 0, R.string.queue);
            
            addToMenu.add(1, FOLDER_NEW_PLAYLIST, 0, R.string.new_playlist);
            if (playlistCursor != null && playlistCursor.getCount() > 0) {
                
                playlistCursor.moveToFirst();
                while (!playlistCursor.isAfterLast()) {
                    Intent intent = new Intent();
                    intent.putExtra("playlist", playlistCursor.getLong(0));
                    addToMenu.add(1, FOLDER_PLAYLIST_SELECTED, 0, playlistCursor.getString(1)).setIntent(intent);
                    playlistCursor.moveToNext();
                }
            }
            if (playlistCursor != null) {
                playlistCursor.close();
            }
        }
        
        // The ad-free purchase entry appears only while AdManager reports the app as not ad-free.
        if (!AdManager.isAdFree(this))
        	menu.add(0, MENU_AD_FREE, 0, R.string.ad_free);
        return true;
    }
    @Override
    protected void onDestroy() {
		// commit writes synchronously, so the folder is stored before the service is unbound and
		// the activity goes away.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("currentPath", currentPath);
		editor.commit();
		
		MusicServiceHelper.unbindFromService(serviceToken);
		
		AdManager.destroy();
        super.onDestroy();
    }
    
    @Override
    protected void onListItemClick( ListView list, View view, int position, long id ) {
        super.onListItemClick(list, view, position, id );

        FileEntry currentEntry = adapter.getEntry(position);
        // This local shadows the field; the field changes only when listDirectory opens a folder.
        String currentPath = currentEntry.getPath();

        if( currentEntry.getType().equalsIgnoreCase("folder") || currentEntry.getType().equalsIgnoreCase("parent directory")) {
			//if user hits a folder, open that folder
            listDirectory( currentPath );
        } else {
  	        //if a song is hit, play only the songs in that folder.
            ContentResolver resolver = getContentResolver();
            File file = new File( currentPath );
            // The song cursor covers the parent folder and its subfolders, sorted by path; the
            // queue starts at the row of the tapped file.
            String[] pathSelectionArgs = new String[] { file.getParent() + "%" };
            Uri foldersUri = MediaStore.Audio.Media.getContentUriForPath(file.getParent());
            songCursor = resolver.query( 
                    foldersUri, /* content uri */
                    mediaProjection, /* Which columns to return */
                    "is_music != 0 AND _data like ? ",  /* selection (WHERE) */
                    pathSelectionArgs,  				/* Selection arguments */
                    MediaStore.Audio.Media.DATA + " ASC" ); /* Sort order */
       
            if( songCursor == null ) { return; }
            int selectedPosition = 0;
            // Counts rows until _data equals the tapped path. For rows a, b, c with b tapped,
            // selectedPosition ends at 1.
            while( songCursor.moveToNext() && !currentPath.equals(songCursor.getString(4)) ) { selectedPosition++; }
            // With no match the loop runs out after every row, leaving selectedPosition equal to
            // the row count; the cursor is closed and nothing plays.
            if( songCursor.getCount() == selectedPosition ) { songCursor.close(); return; }
            
            PlaylistUtils.playSongs(this, PlaylistUtils.getSongListForCursor(songCursor), selectedPosition);
            songCursor.close();
        }
    }
    
    @Override
    public boolean onMenuItemSelected( int featureId, MenuItem item ) {
		// the folder actions work on the songs of the current folder
		ContentResolver resolver = getContentResolver();
		// The query runs for every options selection, including the purchase entry, and uses the
		// same prefix match as countFolderSongs.
		String[] pathSelectionArgs = new String[] { currentPath + "%" };
		Uri foldersUri = MediaStore.Audio.Media.getContentUriForPath(currentPath);
		songCursor = resolver.query( 
		foldersUri, /* content uri */
		mediaProjection, /* Which columns to return */
		"is_music != 0 AND _data like ? ",  /* selection (WHERE) */
		pathSelectionArgs,  				/* Selection arguments */
		MediaStore.Audio.Media.DATA + " ASC" ); /* Sort order */
		// Starts empty so the actions below get an empty list rather than null when the provider
		// returns no cursor.
		selectedIds = new long[0];
		if (songCursor != null) {
			selectedIds = PlaylistUtils.getSongListForCursor(songCursor);
			songCursor.close();
		}
    	switch (item.getItemId()) {
    	case FOLDER_QUEUE:
			PlaylistUtils.addToCurrentPlaylist( this, selectedIds );
			return true;
        
    	case FOLDER_NEW_PLAYLIST:
        	newPlaylistName = PlaylistUtils.makePlaylistName(getContentResolver(), getString(R.string.untitled_file_name));
        	playlistNameInput.setText(newPlaylistName);
        	removeDialog(MENUDIALOG_NEWPLAYLIST);
        	showDialog(MENUDIALOG_NEWPLAYLIST);
            return true;
    	case FOLDER_PLAYLIST_SELECTED:
        	long id = item.getIntent().getLongExtra("playlist", 0L);
        	PlaylistUtils.addSongsToPlaylist(getContentResolver(), id, selectedIds);
        	return true;
        case MENU_AD_FREE:
        	startActivity(new Intent(this, PurchaseActivity.class));
        	return true;
        }
        return super.onMenuItemSelected( featureId, item );	
    }
    
    @Override
    protected void onPause() {
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(metaReceiver);
		AdManager.pause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter f = new IntentFilter();
        f.addAction("com.rensalio.mediaplayer.metachanged");
        f.addAction("com.rensalio.mediaplayer.queuechanged");
        registerReceiver(metaReceiver, f);
        // Called directly with null arguments so the receiver's update runs once at resume,
        // without waiting for a broadcast.
        metaReceiver.onReceive(null, null);
		AdManager.resume();
    }
    
    @Override
    // save current state of the activity
    protected void onSaveInstanceState( Bundle outState ) {
        // Read back as "dirPath" in onCreate when the activity is recreated.
        outState.putString("dirPath", currentPath);
        super.onSaveInstanceState( outState );
    }

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
