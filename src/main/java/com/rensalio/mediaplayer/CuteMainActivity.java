package com.rensalio.mediaplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rensalio.mediaplayer.util.PlaybackServiceBinder;
import com.rensalio.mediaplayer.util.PlaybackStateListener;
import com.rensalio.mediaplayer.util.Track;

import util.MusicServiceHelper;

/**
 * Main playback screen; it binds to the playback service on create, listens for meta, queue and
 * play-state broadcasts, and releases both on destroy.
 */
public class CuteMainActivity extends Activity implements ServiceConnection
{

	/**INTERSTITIAL ADVERT TO DISPLAY ON EXIT.*/
	private InterstitialAd interstitialAd;

	/**TOOLBAR TEXTVIEW.*/
	protected TextView titleText;

	/**THE PLAYBACK SERVICE HELPER.*/
	PlaybackServiceBinder playerHelper;

	/**USED TO DEBUG.*/
	static final String TAG = "CuteMainActivity";

	/**READINESS FLAG.*/
	boolean ready = false;

	/**NEED TO KEEP TRACK OF THIS TO UNBIND FROM THE PLAYBACK SERVICE ON DESTROY.*/
	private MusicServiceHelper.ServiceBinding serviceToken;

	/**RECEIVER TO UPDATE THE UI ON CHANGE OF TRACK, ETC.*/
	private BroadcastReceiver metaReceiver;

	/**The ID of the market menu item.*/
	private final int marketMenuId = 8;

	/**PLAYBACK STATE LISTENER.*/
	PlaybackStateListener stateListener;

	/**
	 * The listener and receiver are built here so metaReceiver is never null when onDestroy tries
	 * to unregister it, even if onCreate never reached registration.
	 */
	public CuteMainActivity()
	{
		// Build the state listener.
		stateListener = new PlaybackListener(this);

		// Build the broadcast receiver.
		metaReceiver = new MetaChangeReceiver(this);
	}

	/**Passes the menu creation up the chain.**/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Pass up the chain.
		super.onCreateOptionsMenu(menu);

		// Display the market link unless ad-free.
		if (!AdManager.isAdFree(this))
		{
			// Create the menu item.
			menu.add(0, marketMenuId, 0, R.string.adfreemarket);
		}

		// Show the menu.
		return true;
	}
	
	/**DETERMINES WHAT HAPPENS ON MENU ITEM SELECTED.*/
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Get the flag to be returned.
		boolean ret = true;

		// Get the item id.
		int itemID = item.getItemId();

		// Switch on it.
		switch (itemID)
		{
		// This is the market button.
		case marketMenuId:
			// Get the uri.
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());

			// Create the intent.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

			// Try to launch the intent.
			try
			{
				startActivity(goToMarket);
			}
			catch (ActivityNotFoundException e)
			{
			}
			break;

		// Otherwise use the superclass instead.
		default:
			// Any item other than the market entry falls through to the platform's default
			// handling.
			ret = super.onMenuItemSelected(featureId, item);
			break;
		}

		// Finished.
		return ret;
	}

	
	@Override
	protected void onDestroy()
	{
		// Unregistering a receiver that was never registered throws, so failure here is swallowed
		// to let the rest of the teardown run.
		try
		{
			unregisterReceiver(metaReceiver);
		}
		catch (Exception e)
		{
		}

		// Unbinding comes before the helper is disposed, so the service connection is released
		// while the helper still exists.
		MusicServiceHelper.unbindFromService(serviceToken);

		Log.d(TAG, "Destroying helper.");
		if (playerHelper != null)
		{
			playerHelper.dispose();
		}

		// Cleared so no later callback can reach a disposed helper through this field.
		playerHelper = null;

		// Try to display interstitial ad.
		if (interstitialAd.isLoaded() && AdManager.shouldShowInterstitial(this))
		{
			// The interstitial is shown only if it finished loading before the activity was
			// destroyed and the ad policy allows it; a slow load simply skips the ad.
			interstitialAd.show();
		}
		
		// Destroy as normal.
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Usual.
		super.onCreate(savedInstanceState);

		// Request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Set the content view.
		setContentView(R.layout.cute);

		// Get the window.
		Window window = getWindow();

		// Set the titlebar.
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_expanded);

		// Get the title text.
		this.titleText = findViewById(R.id.titleText);

		// Set its text.
		this.titleText.setText(R.string.app_name);

		// Build the object.
		playerHelper = new PlaybackServiceBinder(this, PlaybackFactory.create());

		// Turn logging off.
		playerHelper.loggingEnabled = false;

		// Sets up the playback button listeners.
		Button playButton = findViewById(R.id.cute_play);
		// Each button's listener holds this activity, so the buttons act through playerHelper and
		// the bound service.
		playButton.setOnClickListener(new PlayButtonListener(this));

		Button pauseButton = findViewById(R.id.cute_pause);
		pauseButton.setOnClickListener(new PauseButtonListener(this));

		Button nextButton = findViewById(R.id.cute_skip);
		nextButton.setOnClickListener(new NextButtonListener(this));

		Button prevButton = findViewById(R.id.cute_prev);
		prevButton.setOnClickListener(new PreviousButtonListener(this));

		Button shuffleButton = findViewById(R.id.cute_shuffle);
		shuffleButton.setOnClickListener(new ShuffleButtonListener(this));

		Button repeatButton = findViewById(R.id.cute_repeat);
		repeatButton.setOnClickListener(new RepeatButtonListener(this));

		Button eqButton = findViewById(R.id.cute_eq);
		eqButton.setOnClickListener(new EqualizerButtonListener(this));

		Button rateButton = findViewById(R.id.cute_rate);
		rateButton.setOnClickListener(new RateButtonListener(this));

		// Get the helper.
		serviceToken = MusicServiceHelper.bindToService(this, this);

		// Build the IntentFilter to refresh the contents of the playlist and
		// trigger redraws based on playback state.
		IntentFilter filter = new IntentFilter();
		// These three actions are the only broadcasts the receiver reacts to; a new state
		// broadcast must be added here as well.
		filter.addAction("com.rensalio.mediaplayer.metachanged");
		filter.addAction("com.rensalio.mediaplayer.queuechanged");
		filter.addAction("com.rensalio.mediaplayer.playstatechanged");

		// Register the receiver.
		registerReceiver(metaReceiver, filter);

		// Refresh the UI.
		metaReceiver.onReceive(this, new Intent("com.rensalio.mediaplayer.metachanged"));
		
		// Setup starts after the receiver is registered and the UI has been refreshed once by
		// hand, so the first broadcast is not missed.
		playerHelper.startSetup(new QueueUpdateCallback(this));
				
		// Build the ad.
		interstitialAd = new InterstitialAd(this);

		// Set it.
		interstitialAd.setAdUnitId(getString(R.string.admob_interstical_id));

		// Build the ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("34306807C06C00EC")
				.build();

		// Request the ad.
		interstitialAd.loadAd(adRequest);
	}

	
	/**
	 * Binding completes asynchronously; until this runs, the service helper is not yet connected.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Notify the helper of the connection.
		MusicServiceHelper.refreshNowPlaying(this);
	}

	
	/**
	 * Losing the playback service ends this screen instead of leaving controls with nothing behind
	 * them.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Stop the life cycle of this activity.
		this.finish();
	}

	/**CHECKS THE GIVEN TRACK; EVERY TRACK IS CURRENTLY ACCEPTED.
	 * 
	 * @param toCheck
	 *            The Track object of the track you want to check.
	 * @return always true. */
	static boolean checkTrack(Track toCheck)
	{
		// The payload is read but never changes the result; a null track still throws here.
		String payload = toCheck.payload;
		return true;
	}

}
// end class CuteMainActivity
