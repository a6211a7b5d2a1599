/*
 * Lists the media store's genres with non-empty names, sorted by name, in a list whose cursor the
 * adapter's query handler loads in the background. Tapping a genre sends a pick intent that
 * carries its id. A long press stores genreId and genreName from the list cursor, and the chosen
 * action then fetches that genre's song ids and plays them, queues them, adds them to a playlist
 * or confirms a delete. The scroll position is kept in static fields at destroy and applied once a
 * later cursor arrives while the cursor field is set.
 */
package com.rensalio.mediaplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import util.MusicServiceHelper;

public class GenresActivity extends ListActivity implements ServiceConnection{
	Cursor cursor;
	private String genreName;
	String genreId;
	private static final int PLAY = 1;
	private static final int ADD_TO_PLAYLIST = 2;
	/**
	 * Kept in onDestroy and static, so the scroll position outlives a recreated activity; -1 means
	 * nothing to restore.
	 */
	private static int savedSelection = -1;
	private static int savedTop = -1;
	GenresAdapter adapter;
	private Handler refreshHandler;
	/**
	 * A compile-time constant, so it can serve as a case label in onMenuItemSelected.
	 */
	private final int purchaseMenuId = 9;
	private String volumeName;
	private MusicServiceHelper.ServiceBinding serviceToken;
	protected TextView titleView;
	
	EditText playlistNameInput;
	
	private static final int DIALOG_NEWPLAYLIST = 3;
	private String playlistName;
	private static final int DIALOG_DELETE_ITEM = 2;

	/**
	 * The handler is created here, before onCreate, so it exists for setGenresCursor's one-second
	 * retries; onDestroy clears its pending messages.
	 */
	public GenresActivity() {
		refreshHandler = new GenresHandler(this);
	}

	/**
	 * With a non-null handler, the query is only started and the method returns null. Without one,
	 * it runs synchronously through PlaylistUtils.query and returns the cursor. A null volumeName
	 * selects the external genres URI, and a non-empty filter is appended as an encoded "filter"
	 * query parameter.
	 */
	final Cursor queryGenres( final AsyncQueryHandler async, final String filter ) {
		String[] cols = new String[] {
				MediaStore.Audio.Genres.NAME, 
				MediaStore.Audio.Genres._ID, 
			};
		
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Genres.NAME+" != ''" );
		Cursor c = null;
		if (volumeName!=null){
			Uri uri = MediaStore.Audio.Genres.getContentUri(volumeName);
	        if (!TextUtils.isEmpty(filter)) {
	                uri = uri.buildUpon().appendQueryParameter("filter",Uri.encode(filter)).build();
	        }
			if (async!=null){
				async.startQuery( 0, null, uri, cols, where.toString(), null, MediaStore.Audio.Genres.NAME);
			}else{
				c = PlaylistUtils.query(this, uri, cols, where.toString(), null, MediaStore.Audio.Genres.NAME);
			}
		}else{
			Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
	        if (!TextUtils.isEmpty(filter)) {
                    uri = uri.buildUpon().appendQueryParameter("filter",Uri.encode(filter)).build();
	        }
			if (async!=null){
					async.startQuery( 0, null, uri , cols, where.toString() , null, MediaStore.Audio.Genres.NAME);
			}else{
				c=PlaylistUtils.query(this, uri , cols, where.toString() , null, MediaStore.Audio.Genres.NAME);
			}
		}
		
		return c;
	}
	/**
	 * Does nothing until the adapter exists. It checks the cursor field, not c: while that field
	 * is null it closes any open context menu and posts message 0 to retry one second later.
	 */
	public final void setGenresCursor( Cursor c ) {
		if( adapter != null ) {
		adapter.changeCursor(c);

		if(cursor == null) {
			/*
			 * No cursor yet: close the context menu and ask the handler
			 * again one second later.
			 */
			closeContextMenu();
			refreshHandler.sendEmptyMessageDelayed( 0, 1000 );
		} else {
			if(savedSelection >= 0) {
				ListView l = getListView();
				l.setSelectionFromTop(savedSelection, savedTop);
				// Reset after one use, so later cursor changes do not jump back to the saved
				// scroll position.
				savedSelection = -1; // reset
			}
			titleView.setText(R.string.genres_title);
		}
		}
	}

    
    long[] selectedIds;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Needs genreId to have been set by onCreateContextMenu; the genre's song ids are fetched
		// before the switch, for every item.
		long id = Long.parseLong(genreId);
						
		selectedIds = PlaylistUtils.getSongListForGenre(GenresActivity.this, id);

        switch (itemId) {
            case 129: // new playlist
            	playlistName = PlaylistUtils.makePlaylistName(getContentResolver(), getString(R.string.untitled_file_name));
            	playlistNameInput.setText(playlistName);
            	showDialog(DIALOG_NEWPLAYLIST);
                break;
            case 130: // existing playlist
            	long playlistId = item.getIntent().getLongExtra("playlist", 0L);
            	PlaylistUtils.addSongsToPlaylist(getContentResolver(), playlistId, selectedIds);
            	break;
            case PLAY:
            	PlaylistUtils.playSongs(GenresActivity.this, selectedIds, 0);
            	break;
            case 128: // queue
            	PlaylistUtils.addToCurrentPlaylist(this, selectedIds);
            	break;
            case 132: // delete
            	// Removing the cached dialog lets onCreateDialog rebuild the message with the
            	// current genreName.
            	removeDialog(DIALOG_DELETE_ITEM);
            	showDialog(DIALOG_DELETE_ITEM);
            	break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		setContentView(R.layout.media_picker_activity);
	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title); 
	
		titleView = findViewById(R.id.title_bar_label);
		

	
		// The adapter starts with the cursor field, which is still null here.
		adapter = new GenresAdapter(getApplication(), this, cursor, new String[] {}, new int[] {});
		setListAdapter(adapter);
		titleView.setText(R.string.genres_title);
		// Starts the background load through the adapter's handler; the null this returns is not
		// needed.
		queryGenres(adapter.getQueryHandler(), null);
		playlistNameInput = new EditText (this);
		serviceToken = MusicServiceHelper.bindToService(this, this);

		//initialize the listview
		ListView listView = getListView();
		listView.setOnCreateContextMenuListener( this );
		listView.setTextFilterEnabled( true );

	}
	

	
	//onCreateContextMenu called after long press
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;        
		// Moves the shared cursor field to the long-pressed row and reads its columns by name.
		cursor.moveToPosition(info.position);
		genreId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
		genreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
		
		menu.add(0, PLAY, 0, "Play");		
		SubMenu sub = menu.addSubMenu( 0, ADD_TO_PLAYLIST, 0, R.string.playlist_menu_addto );
		PlaylistUtils.makePlaylistMenu(getContentResolver(), sub);
		menu.add( 0, 132, 0, R.string.delete_item );
		menu.setHeaderTitle(genreName);		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
        
        Dialog dialog;
        
        switch (id) {
        case DIALOG_DELETE_ITEM:
				// Fills the delete message's format string with the genre's name.
				String message = String.format(getString(R.string.delete_playlist_message), genreName);
				AlertDialog.Builder builderdelete = new AlertDialog.Builder(this);
		        builderdelete.setMessage( message );
	            builderdelete.setPositiveButton("Ok", new DeleteOkListener(this));
	            builderdelete.setNegativeButton("Cancel", new PlaylistCancelListener(this));
	            dialog = builderdelete.create();		
				
        	break;
        case DIALOG_NEWPLAYLIST:
            AlertDialog.Builder builderP = new AlertDialog.Builder(this);
            builderP.setMessage("Playlist name");
            builderP.setView(playlistNameInput);
            builderP.setPositiveButton("Ok", new PlaylistOkListener(this));
            builderP.setNegativeButton("Cancel", new PlaylistCancelListener(this));
            dialog = builderP.create();
            break;
        default:
            dialog = null;
            break;
        }
        
        return dialog;
    }
    	   
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (!AdManager.isAdFree(this))
			menu.add(0, purchaseMenuId, 0, R.string.ad_free);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		MusicServiceHelper.unbindFromService(serviceToken);
		ListView list = getListView();
		// Saves the first visible row and the pixel offset of its top edge, using 0 when no child
		// views exist.
		savedSelection = list.getFirstVisiblePosition();
		savedTop = list.getChildCount() > 0 ? list.getChildAt(0).getTop() : 0;
		// Drops any pending retry posted by setGenresCursor, so none arrives after destroy.
		refreshHandler.removeCallbacksAndMessages(null);
		// CursorAdapter.changeCursor closes the old cursor it replaces.
		adapter.changeCursor(null);
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent( Intent.ACTION_PICK );
		intent.setDataAndType( Uri.EMPTY, "vnd.mjc.mediaplayer.dir/genresartist" );
		// Sends the genre's row id as a string under the extra key "genrus".
		intent.putExtra("genrus", Long.toString(id));
		startActivity(intent);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case purchaseMenuId:
			startActivity(new Intent(this, PurchaseActivity.class));
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Losing the service connection ends this activity.
		finish();
	}
	
}
