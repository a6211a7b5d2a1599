package com.rensalio.mediaplayer;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensalio.mediaplayer.service.MusicService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import util.MusicServiceHelper;

/**
 * Equalizer screen. Bands, presets, checkboxes and the preamp and bass sliders are filled from the
 * equalizer service once it connects, and user changes are sent back to it.
 */
public class EqualizerActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener
{

	LinearLayout bandContainer;

	/**MIN EQUALIZER LEVEL.*/
	int minLevel;
	
	/**MAX EQUALIZER LEVEL.*/
	int maxLevel;

	/**CURRENT INDEX.**/
	int currentIndex = -1;
	TextView preampText;
	TextView bassText;
	CheckBox enabledBox;
	CheckBox surroundBox;
	CheckBox virtualizerBox;
	CheckBox loudnessBox;
	Spinner reverbSpinner;
	Spinner eqPresetSpinner;

	VerticalSeekBar preampBar;
	VerticalSeekBar bassBar;
	
	/**THE EQUALIZER SERVICE.*/ 
	MusicService equalizer = null;

	/**
	 * Band views, labels and seek bars are parallel arrays indexed by band number, rebuilt
	 * together in setupControls.
	 */
	View[] bandViews = null;
	private ServiceConnection connection;
	
	TextView[] bandLabels = null;

	private MusicServiceHelper.ServiceBinding serviceToken;
	/* Preset values, in the order of the entries of eqPresetSpinner. */
	short[] presetValues =
	{ 5, 3, 4, 2, 0, 6, 1 };

	VerticalSeekBar[] bandSeekBars = null;

	/**
	 * The connection is built here so it exists before onCreate binds with it.
	 */
	public EqualizerActivity ()
	{
		// Build the anonymous connection.
		connection = new EqualizerConnection(this);
	}

	/**FILLS THE CONTROLS FROM THE EQUALIZER SERVICE.**/
	static void setupControls(EqualizerActivity activity)
	{
		// Nothing is filled in until the service connection has set equalizer; a call made earlier
		// does nothing.
		if (activity.equalizer != null)
		{
			try
			{
				LayoutInflater inflater = activity.getLayoutInflater();

				try
				{
					// Remove any old band views.
					if (activity.bandViews != null)
					{
						for (int i = 0; i < activity.bandViews.length; i++)
						{
							if (activity.bandViews[i] != null)
							{
								// Old band views are removed first, so a reconnect does not stack
								// a second set of sliders in the container.
								activity.bandContainer.removeView(activity.bandViews[i]);
							}
						}
						activity.bandViews = null;
					}

					// Build a view for each band.
					int numBands = activity.equalizer.getNumBands();
					// All three arrays are sized to the service's band count; a count of zero
					// leaves them empty and no sliders are shown.
					activity.bandViews = new View[numBands];
					activity.bandLabels = new TextView[numBands];
					activity.bandSeekBars = new VerticalSeekBar[numBands];
					for (int i = 0; i < numBands; i++)
					{
						activity.bandViews[i] = inflater.inflate(R.layout.equalizer_seekbar_view,
								activity.bandContainer, false);
						activity.bandContainer.addView(activity.bandViews[i]);
						activity.bandLabels[i] = activity.bandViews[i]
								.findViewById(R.id.textHz);
						activity.bandSeekBars[i] = activity.bandViews[i]
								.findViewById(R.id.seekHz);
						// Every band slider reports to this activity, which finds the band by
						// searching bandSeekBars.
						activity.bandSeekBars[i].setOnSeekBarChangeListener(activity);
					}
				}
				catch (Exception e)
				{
				}

				// Enable the controls.
				activity.enabledBox.setEnabled(true);
				activity.virtualizerBox.setEnabled(true);
				activity.loudnessBox.setEnabled(true);
				activity.surroundBox.setEnabled(true);
				activity.reverbSpinner.setEnabled(true);
				activity.eqPresetSpinner.setEnabled(true);
				activity.preampBar.setEnabled(true);
				activity.bassBar.setEnabled(true);

				// Fill the spinner with the service's presets.
				if (activity.reverbSpinner.getAdapter() == null)
				{
					int numPresets = activity.equalizer.getNumPresets();
					List<String> presets = new ArrayList<String>();
					if (numPresets > 0)
					{
						// Entry 0 is an extra leading item, so service preset i sits at spinner
						// position i + 1. The spinner is filled only when the service reports at
						// least one preset.
						presets.add(activity.getString(R.string.lb_preset_custmize));
						for (short i = 0; i < numPresets; i++)
						{
							presets.add(activity.equalizer.getPresetName(i));
						}
						EqualizerSpinnerAdapter adapter = new EqualizerSpinnerAdapter(
								activity, activity, presets);
						activity.reverbSpinner.setAdapter(adapter);
					}
				}
				if (activity.reverbSpinner.getAdapter() != null)
				{
					// The +1 matches the extra leading entry; for example, service preset 2
					// appears at position 3.
					int selection = activity.equalizer.getCurrentPreset() + 1;
					activity.reverbSpinner.setSelection(selection);
				}

				// Fill the spinner from the string array.
				if (activity.eqPresetSpinner.getAdapter() == null)
				{
					String[] names = activity.getResources().getStringArray(
							R.array.listtype_preset_reverb);
					List<String> presets = new ArrayList<String>();
					for (String name : names)
					{
						presets.add(name);
					}
					EqualizerSpinnerAdapter adapter = new EqualizerSpinnerAdapter(
							activity, activity, presets);
					activity.eqPresetSpinner.setAdapter(adapter);
				}
				if (activity.eqPresetSpinner.getAdapter() != null)
				{
					int preset = activity.equalizer.getReverbPreset();
					// presetValues maps spinner position to service value. A value of 4 selects
					// position 2; a value that is not in the table leaves the selection unchanged.
					for (int i = 0; i < activity.presetValues.length; i++)
					{
						if (activity.presetValues[i] == preset)
						{
							activity.eqPresetSpinner.setSelection(i);
							break;
						}
					}
				}

				// Set the checkboxes.
				activity.enabledBox.setChecked(activity.equalizer.isEqEnabled());
				activity.virtualizerBox.setChecked(activity.equalizer.isVirtualizerEnabled());
				activity.loudnessBox.setChecked(activity.equalizer.isLoudnessEnabled());
				activity.surroundBox.setChecked(activity.equalizer.isReverbEnabled());

				// Set up the band sliders.
				int numBands = activity.equalizer.getNumBands();
				if (numBands > 0)
				{
					activity.minLevel = activity.equalizer.getMinBandLevel();
					activity.maxLevel = activity.equalizer.getMaxBandLevel();
					for (int i = 0; i < numBands; i++)
					{
						// Levels can be negative, so the slider range is shifted by |minLevel|.
						// For example, -1500..1500 gives max 3000, and level 0 maps to progress
						// 1500.
						activity.bandSeekBars[i].setMax(activity.maxLevel
								+ Math.abs(activity.minLevel));

						// The center frequency is in milliHertz.
						int centerFreq = activity.equalizer.getBandCenterFreq(i);
						TextView label = activity.bandLabels[i];
						// The value is divided by 1000 to get Hz, and by 1000 again at 1000 Hz and
						// above. For example, 3600000 gives 3600 Hz, which is shown as "3.6kHz".
						int hertz = centerFreq / 1000;
						label.setText(hertz < 1000
								? Integer.toString(hertz) + "Hz"
								: new DecimalFormat("0.#").format(hertz / 1000.0) + "kHz");

						int level = activity.equalizer.getBandLevel(i);
						// This uses the same |minLevel| shift as setMax, so progress 0 is the
						// lowest level.
						activity.bandSeekBars[i].setProgress(level
								+ Math.abs(activity.minLevel));
						activity.bandSeekBars[i].setEnabled(true);
					}
				}

				// Set the preamp and bass sliders.
				int preampLevel = activity.equalizer.getPreampLevel();
				// Preamp and bass values are used as slider progress directly, with no offset,
				// unlike the band levels.
				activity.preampBar.setProgress(preampLevel);
				activity.preampText.setText(Integer.toString(preampLevel));
				int bassLevel = activity.equalizer.getBassBoostStrength();
				activity.bassBar.setProgress(bassLevel);
				activity.bassText.setText(Integer.toString(bassLevel));
			}
			catch (Exception e)
			{
			}
		}
	}
	
	
	/**
	 * Moves band sliders to the service's current levels. It does nothing before the band sliders
	 * exist and assumes equalizer is non-null.
	 */
	final void refreshBandLevels()
	{
		if (bandSeekBars == null)
			return;
		try
		{
			int numBands = equalizer.getNumBands();
			for (int i = 0; i < numBands; i++)
			{
				int level = equalizer.getBandLevel(i);
				// The offset must match setupControls, or the thumbs will be off by |minLevel|.
				bandSeekBars[i].setProgressAndThumb(level
						+ Math.abs(minLevel));
			}
		}
		catch (RemoteException ex)
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Set the content view.
		setContentView(R.layout.equalizer);

		// Get the window.
		Window window = getWindow();
		
		// Set the title bar.
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_expanded);

		// Get the title text.
		TextView title = findViewById(R.id.titleText);

		// Set its text.
		title.setText(R.string.equalizer);
		
		// Get the service helper.
		serviceToken = MusicServiceHelper.bindToService(this, connection);

		// Get the band container.
		bandContainer = findViewById(R.id.bands);

		// Get the text views.
		preampText = findViewById(R.id.preamp_text);
		bassText = findViewById(R.id.bass_text);

		// Get the checkboxes.
		enabledBox = findViewById(R.id.equalizer_enable);
		surroundBox = findViewById(R.id.surround_enable);
		virtualizerBox = findViewById(R.id.virtualizer_enable);
		loudnessBox = findViewById(R.id.loudness_enable);

		// Get the spinners.
		reverbSpinner = findViewById(R.id.reverb_spinner);
		eqPresetSpinner = findViewById(R.id.preset_spinner);

		// Get the vertical seek bars.
		preampBar = findViewById(R.id.preamp);
		bassBar = findViewById(R.id.bass);

		// Set the listeners.
		reverbSpinner.setOnItemSelectedListener(new ReverbSelectedListener(
				this));
		eqPresetSpinner.setOnItemSelectedListener(new PresetSelectedListener(
				this));
		enabledBox.setOnClickListener(new EnabledClickListener(this));
		surroundBox.setOnClickListener(new SurroundClickListener(this));
		loudnessBox.setOnClickListener(new LoudnessClickListener(this));
		virtualizerBox.setOnClickListener(new VirtualizerClickListener(this));

		// Setup the sliders, which wait for the service like the other controls.
		preampBar.setEnabled(false);
		bassBar.setEnabled(false);
		preampBar.setMax(1000);
		preampBar.setProgress(0);
		preampText.setText(Integer.toString(0));
		preampBar.setOnSeekBarChangeListener(this);

		bassBar.setMax(1000);
		bassBar.setProgress(0);
		bassText.setText(Integer.toString(0));
		bassBar.setOnSeekBarChangeListener(this);

		// Show the banner.
		AdManager.showBanner(this, R.id.equalizer_ad);
	}

	/**CLEANUP ON DESTROY.**/
	@Override
	protected void onDestroy()
	{
		// Unbind from the service.
		MusicServiceHelper.unbindFromService(serviceToken);

		// Reset the equalizer.
		equalizer = null;

		// Cleanup ads.
		AdManager.destroy();

		// Destroy as normal.
		super.onDestroy();
	}

	/**DETERMINES WHAT TO DO ON PAUSE.**/
	@Override
	public void onPause()
	{
		// Pause the ad.
		AdManager.pause();

		// Pause as normal.
		super.onPause();
	}

	/**PROGRESS UPDATE LISTENER.**/
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
	{
		// Get the id of the calling seek bar.
		int id = sb.getId();

		// If this is preamp.
		if (id == R.id.preamp)
			this.preampText.setText(Integer.toString(sb.getProgress()));
		else if (id == R.id.bass)
		{
			// Set the bass text view.
			this.bassText.setText(Integer.toString(sb.getProgress()));
		}
		else
		{

			// Assume we can't find it.
			int bandNum = -1;

			// Look through the seek bar array.
			for (int i = 0; i < this.bandSeekBars.length; i++)
			{
				// End when we get to the one.
				if (sb == this.bandSeekBars[i])
				{
					// Band changes only update local state while dragging; the service is updated
					// when the touch ends.
					bandNum = i;
					break;
				}
			}

			// If we found it.
			if (bandNum != -1)
			{
				// Normalize it.
				int newLevel = sb.getProgress() - Math.abs(minLevel);
			}
		}
	}

	/**DETERMINES WHAT TO DO ON RESUME.**/
	@Override
	public void onResume()
	{
		// Resume as normal.
		super.onResume();

		// Refresh the ad.
		AdManager.resume();
	}

	@Override
	protected void onStart()
	{

		super.onStart();
	}

	/**UNUSED STUB.**/
	@Override
	public void onStartTrackingTouch(SeekBar sb)
	{
		// A stub.
	}

	@Override
	protected void onStop()
	{
		// Stop as normal.
		super.onStop();
	}

	/**DETERMINES WHAT TO DO ON STOP TRACKING TOUCH.**/
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

		// Get the id of the calling seek bar.
		int id = seekBar.getId();

		// If this is preamp.
		if (id == R.id.preamp)
		{
			// Get the progress.
			int newLevel = seekBar.getProgress();

			// The value is sent only when the drag ends, not on every progress step.
			try
			{
				// Set the text view.
				preampText.setText(Integer.toString(seekBar.getProgress()));
				equalizer.setPreampLevel(newLevel);
			}
			catch (RemoteException e)
			{
			}
		}
		else if (id == R.id.bass)
		{

			// Get the progress.
			int newLevel = seekBar.getProgress();

			try
			{
				bassText.setText(Integer.toString(seekBar.getProgress()));

				equalizer.setBassBoostStrength(newLevel);
			}
			catch (RemoteException e)
			{
			}
		}

		// If not.
		else
		{

			// Assume we can't find it.
			int bandNum = -1;

			// Look through the seek bar array.
			for (int i = 0; i < this.bandSeekBars.length; i++)
			{
				// End when we get to the one.
				if (seekBar == this.bandSeekBars[i])
				{
					bandNum = i;
					break;
				}
			}

			// If we found it.
			if (bandNum != -1)
			{

				// Get the progress.
				int progress = seekBar.getProgress();

				// Normalize it.
				int newLevel = progress - Math.abs(minLevel);

				try
				{

					// Set the band level.
					equalizer.setBandLevel(bandNum, newLevel);
				}
				catch (RemoteException e)
				{
				}

				// Reset the spinner selection, once the level is sent.
				reverbSpinner.setSelection(0);

			}
		}
	}

}
