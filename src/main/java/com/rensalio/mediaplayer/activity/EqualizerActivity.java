/*
 * Shows the audio effect controls of the bound music service and writes the user's changes back to
 * it. onCreate finds the views, wires the listeners and starts the binding. Only when the
 * connection arrives with an audio session id other than -1 does updateControls build one vertical
 * seek bar per band, fill both spinners and copy each effect's enabled state and level into the
 * widgets. Band bars hold the level plus the absolute minimum band level (bandOffset), so every
 * conversion between progress and level must add or subtract that same offset. Changes reach the
 * service from checkbox clicks, spinner selections and the end of a seek bar drag.
 */
package com.rensalio.mediaplayer.activity;

import base.BaseActivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.rensalio.mediaplayer.AdManager;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.VerticalSeekBar;
import com.rensalio.mediaplayer.service.MusicService;
import util.MusicServiceHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends BaseActivity
        implements OnSeekBarChangeListener {

    /**
     * -1 means no session; onServiceConnected fills the controls only when the service reports
     * some other id.
     */
    int audioSessionId = -1;

    /**
     * Token returned by bindToService in onCreate and handed back to unbindFromService in
     * onDestroy.
     */
    private MusicServiceHelper.ServiceBinding serviceToken;

    private LinearLayout bandLayout;

    SeekBar bassSeekBar;
    SeekBar virtualizerSeekBar;
    TextView bassValueText;
    TextView virtualizerValueText;

    private AppCompatCheckBox eqCheckBox;
    private AppCompatCheckBox bassCheckBox;
    private AppCompatCheckBox virtualizerCheckBox;
    private AppCompatCheckBox reverbCheckBox;
    private Spinner presetSpinner;
    private Spinner reverbSpinner;
    /**
     * Minimum band level reported by the service. Bars start at 0, so its absolute value is added
     * to a level to get progress: with a minimum of -1500, level 300 becomes progress 1800.
     */
    private int bandOffset;

    // Reverb presets in the order of the reverb spinner entries
    short[] reverbPresetLevels = new short[] {
            PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_LARGEROOM,
            PresetReverb.PRESET_MEDIUMHALL,
            PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_NONE,
            PresetReverb.PRESET_PLATE,
            PresetReverb.PRESET_SMALLROOM
    };

    /**
     * Null until onServiceConnected and set back to null in onDestroy and onServiceDisconnected;
     * updateControls returns at once while it is null.
     */
    private MusicService service = null;
    /**
     * Parallel arrays with one entry per equalizer band, rebuilt by createBandViews; index i in
     * each array refers to band i of the service.
     */
    private View bandViews[] = null;
    private TextView bandLabels[] = null;
    private VerticalSeekBar bandSeekBars[] = null;

    /**
     * Removes the inflated band views from bandLayout and drops the array, so createBandViews can
     * rebuild them without stacking a second set; bandLabels and bandSeekBars are replaced on the
     * next build.
     */
    private void clearSeekBars() {
        if (bandViews != null) {
            for (int i = 0; i < bandViews.length; i++) {
                if (null != bandViews[i])
                    bandLayout.removeView(bandViews[i]);
            }
            bandViews = null;
        }
    }

    /**
     * Copies the service state into every widget. Any exception from the service or the views ends
     * the update at that point, and widgets after it keep their old values.
     */
    private void updateControls() {
        if (service == null) {
            return;
        }
        try {
            // Band views are rebuilt first so that the bandSeekBars used further down match the
            // service's current band count.
            createBandViews();

            eqCheckBox.setEnabled(true);
            bassCheckBox.setEnabled(true);
            virtualizerCheckBox.setEnabled(true);
            reverbCheckBox.setEnabled(true);
            presetSpinner.setEnabled(true);
            reverbSpinner.setEnabled(true);
            bassSeekBar.setEnabled(true);
            virtualizerSeekBar.setEnabled(true);

            // The preset adapter is built only once; with zero presets it stays null and the
            // selection step below is skipped.
            if (presetSpinner.getAdapter() == null) {
                int numPresets = service.getNumPresets();
                List<String> presets = new ArrayList<String>();

                if (numPresets > 0) {
                    // Position 0 is the custom entry, so service preset p sits at position p + 1.
                    presets.add(getString(R.string.lb_preset_custmize));
                    for (short i = 0; i < numPresets; i++)
                    {
                        presets.add(service.getPresetName(i));
                    }
                    PresetAdapter adapt = new PresetAdapter(this,
                            R.id.spinPreset, presets);
                    presetSpinner.setAdapter(adapt);
                }
            }

            if(presetSpinner.getAdapter() != null) {
                // Preset 2 selects position 3, and a current preset of -1 selects the custom entry
                // at 0. A preset index past the end of the list falls back to the last entry.
                int prvPreset = service.getCurrentPreset();
                int index = prvPreset + 1;
                if (index < presetSpinner.getCount()) {
                    presetSpinner.setSelection(index);
                }
                else {
                    index = presetSpinner.getCount() - 1;
                    if (index >= 0) {
                        presetSpinner.setSelection(index);
                    }
                    else {
                        presetSpinner.setSelection(0);
                    }
                }
            }

            // The reverb adapter comes from the listtype_preset_reverb string array and is also
            // built only once.
            if(reverbSpinner.getAdapter() == null) {
                String[] arrayReverb = getResources().getStringArray(R.array.listtype_preset_reverb);

                List<String> presets = new ArrayList<>();

                for (String value : arrayReverb) {
                    presets.add(value);
                }
                PresetAdapter adapt = new PresetAdapter(this,
                        R.id.spinRvPreset, presets);
                reverbSpinner.setAdapter(adapt);
            }

            if(reverbSpinner.getAdapter() != null) {
                // Selects the position whose reverbPresetLevels entry equals the service's preset;
                // when none matches, the selection stays as it was.
                int curReverb = service.getReverbPreset();
                for(int i = 0; i < reverbPresetLevels.length; i++) {
                    if(reverbPresetLevels[i] == curReverb) {
                        reverbSpinner.setSelection(i);
                        break;
                    }
                }
            }

            eqCheckBox.setChecked(service.isEqEnabled());
            bassCheckBox.setChecked(service.isBassBoostEnabled());
            virtualizerCheckBox.setChecked(service.isVirtualizerEnabled());
            reverbCheckBox.setChecked(service.isReverbEnabled());

            int numBnds = service.getNumBands();
            if (numBnds > 0) {
                // Each bar runs from 0 to |min| + max: a minimum of -1500 and a maximum of 1500
                // give 3000, with level 0 at progress 1500.
                bandOffset = service.getMinBandLevel();
                int maxBandLevel = service.getMaxBandLevel();
                for (int i = 0; i < numBnds; i++) {
                    bandSeekBars[i].setMax(Math.abs(bandOffset) + maxBandLevel);
                    int curFreq = service.getBandCenterFreq(i);
                    // The center frequency is divided by 1000 before formatFrequency adds the
                    // unit, so 14000000 shows as 14kHz.
                    bandLabels[i].setText(formatFrequency(curFreq / 1000));
                    int curBandLevel = service.getBandLevel(i);
                    bandSeekBars[i].setProgress(curBandLevel + Math.abs(bandOffset));
                    bandSeekBars[i].setEnabled(true);
                }
            }
            // Bass and virtualizer strengths go straight into their bars and labels; these bars
            // have no offset.
            int bassStr = service.getBassBoostStrength();
            bassSeekBar.setProgress(bassStr);
            bassValueText.setText(Integer.toString(bassStr));

            int virtualStr = service.getVirtualizerStrength();
            virtualizerSeekBar.setProgress(virtualStr);
            virtualizerValueText.setText(Integer.toString(virtualStr));


        } catch (Exception ex) {
        }
    }

    /**
     * Inflates one equalizer_seekbar_view per band into bandLayout and keeps its label and bar in
     * the parallel arrays, with this activity as every bar's listener. An exception stops the loop
     * and leaves the later array slots null.
     */
    private void createBandViews() {
        LayoutInflater inflater = getLayoutInflater();

        try {
            clearSeekBars();
            int numBndViews = service.getNumBands();
            bandViews = new View[numBndViews];
            bandLabels = new TextView[numBndViews];
            bandSeekBars = new VerticalSeekBar[numBndViews];

            for (int i = 0; i < numBndViews; i++)
            {
                bandViews[i] = inflater.inflate(R.layout.equalizer_seekbar_view, bandLayout, false);
                bandLayout.addView(bandViews[i]);
                bandLabels[i] = bandViews[i].findViewById(R.id.textHz);
                bandSeekBars[i] = bandViews[i].findViewById(R.id.seekHz);
                bandSeekBars[i].setOnSeekBarChangeListener(this);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Values under 1000 get an "Hz" suffix. Larger values are divided by 1000 and shown with at
     * most one decimal, so 14000 shows as "14kHz" and 3600 as "3.6kHz".
     */
    private String formatFrequency(int hz) {
        if (hz < 1000) {
            return hz + "Hz";
        }
        return  new DecimalFormat("0.#").format(hz / 1000.0) + "kHz";
    }

    /**
     * Reloads each band's level into its bar after a preset change, using the same offset as
     * updateControls. It does nothing before the band bars exist, and a RemoteException stops the
     * refresh.
     */
    void syncBandLevels() {
        if (bandSeekBars != null) {
            try {
                int numBnds = service.getNumBands();
                for (int i = 0; i < numBnds; i++) {
                    int curBandLevel = service.getBandLevel(i);
                    bandSeekBars[i].setProgress(curBandLevel + Math.abs(bandOffset));
                }
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Binding is requested before the views are looked up; the connection callback is delivered
     * later on the main thread, by which time these fields are set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.equalizer_view);
        setTitle(R.string.audiofx_title);
        serviceToken = MusicServiceHelper.bindToService(this, serviceConnection);
        bandLayout = findViewById(R.id.seekLayout);
        bassValueText = findViewById(R.id.textCurBass);
        virtualizerValueText = findViewById(R.id.textCurVirtual);
        eqCheckBox = findViewById(R.id.chkEqOn);
        reverbCheckBox = findViewById(R.id.chkRvOn);
        bassCheckBox = findViewById(R.id.chkBsOn);
        virtualizerCheckBox = findViewById(R.id.chkVrOn);
        presetSpinner = findViewById(R.id.spinPreset);
        reverbSpinner = findViewById(R.id.spinRvPreset);
        bassSeekBar = findViewById(R.id.seekBsPreset);
        virtualizerSeekBar = findViewById(R.id.seekVrPreset);

        presetSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // Position - 1 is the service preset, so the custom entry maps to -1. The
                    // check skips the call when the selection only mirrors the preset the service
                    // already uses, as it does when updateControls selects it.
                    if ((service != null) &&
                            (service.getCurrentPreset() != position-1)) {
                        service.usePreset(position-1);
                        // Applying a preset changes the band levels in the service, so the bars
                        // are refreshed to match.
                        syncBandLevels();
                    }
                } catch (Exception ex) {
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        reverbSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                try {
                    // The spinner position indexes reverbPresetLevels, and the service is called
                    // only when the chosen preset differs from its current one.
                    if ((service != null)
                            && (service.getReverbPreset() != reverbPresetLevels[pos]))
                    {
                        service.setReverbPreset(reverbPresetLevels[pos]);
                    }
                } catch (RemoteException ex) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Each checkbox click writes the new checked state to the matching effect in the service.
        eqCheckBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    service.setEqEnabled(eqCheckBox.isChecked());
                } catch (Exception ex) {
                }
            }
        });

        reverbCheckBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    service.setReverbEnabled(reverbCheckBox.isChecked());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        virtualizerCheckBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    service.setVirtualizerEnabled(virtualizerCheckBox.isChecked());
                } catch (Exception ex) {
                }
            }
        });
        bassCheckBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    service.setBassBoostEnabled(bassCheckBox.isChecked());
                } catch (Exception ex) {
                }
            }
        });

        // Bass boost and virtualizer strengths use a 0 to 1000 range. They start at 0, disabled,
        // until the service reports its values.
        bassSeekBar.setEnabled(false);
        virtualizerSeekBar.setEnabled(false);
        bassSeekBar.setMax(1000);
        bassSeekBar.setProgress(0);
        bassValueText.setText(Integer.toString(0));

        // The bass bar, the virtualizer bar and every band bar share this activity as listener;
        // the callbacks tell them apart by view id or by identity.
        bassSeekBar.setOnSeekBarChangeListener(this);

        virtualizerSeekBar.setMax(1000);
        virtualizerSeekBar.setProgress(0);
        virtualizerValueText.setText(Integer.toString(0));

        virtualizerSeekBar.setOnSeekBarChangeListener(this);

        // The banner shown here is paused in onPause, resumed in onResume and destroyed in
        // onDestroy through AdManager.
        AdManager.showBanner(this, R.id.linearLayoutAd_eq);
    }

    @Override
    protected void onDestroy() {
        // Unbinds with the token from onCreate and clears service, so any callback that runs later
        // finds null.
        MusicServiceHelper.unbindFromService(serviceToken);
        service = null;

        AdManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AdManager.pause();
        super.onPause();
    }


    /**
     * While a bar is dragged, only the bass and virtualizer labels change; no value is sent to the
     * service until onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int pos, boolean fromUser) {
        if (bar.getId() == R.id.seekBsPreset) {
            bassValueText.setText(Integer.toString(bar.getProgress()));
            return;
        } else if (bar.getId() == R.id.seekVrPreset) {
            virtualizerValueText.setText(Integer.toString(bar.getProgress()));
            return;
        }
        int j = -1;
        for (int i = 0; i < bandSeekBars.length; i++) {
            if (bar == bandSeekBars[i]) {
                j = i;
                break;
            }
        }
        if (j != -1) {
            int bnLevel = bar.getProgress() - Math.abs(bandOffset);
        }
    }

    public void onResume() {
        super.onResume();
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

    public void onStartTrackingTouch(SeekBar bar) {
        // Do nothing
    }

    /**
     * Sends the final value once a drag ends. Bass and virtualizer bars are matched by view id,
     * and a band bar by identity in bandSeekBars, which gives its band index j.
     */
    public void onStopTrackingTouch(SeekBar bar) {
        if (bar.getId() == R.id.seekBsPreset) {
            final int bassStr = bar.getProgress();
            try {
                bassValueText.setText(Integer.toString(bar.getProgress()));
                service.setBassBoostStrength(bassStr);
            } catch (RemoteException ex) {
            }
            return;
        } else if (bar.getId() == R.id.seekVrPreset) {
            final int virtualStr = bar.getProgress();
            try {
                virtualizerValueText.setText(Integer.toString(bar.getProgress()));
                service.setVirtualizerStrength(virtualStr);
            } catch (RemoteException ex) {
            }
            return;
        }
        int j = -1;
        for (int i = 0; i < bandSeekBars.length; i++) {
            if (bar == bandSeekBars[i]) {
                j = i;
                break;
            }
        }
        if (j != -1) {
            // Progress is turned back into a level by subtracting the offset: progress 1800 with a
            // minimum of -1500 gives level 300.
            int bnLevel = bar.getProgress() - Math.abs(bandOffset);
            try {
                service.setBandLevel(j, bnLevel);
            } catch (RemoteException ex) {
            }
            // Moving a band by hand switches the spinner to the custom entry (position 0) after
            // the new level is sent, so the preset listener does not pull the old level back.
            presetSpinner.setSelection(0);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Turns the binder into the service interface; the controls are filled only when the
            // service reports a usable session.
            service = MusicService.MediaServiceStub.asInterface(binder);

            try {
                audioSessionId = service.getAudioSessionId();
                if (audioSessionId != -1) {
                    updateControls();
                }
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // When the connection is lost, service is cleared and the screen closes.
            service = null;
            finish();
        }
    };

    /**
     * Spinner adapter over a list of strings. getView inflates spinner_item and getDropDownView
     * inflates spinner_dropdown_item, each reusing convertView when one is given and writing the
     * item at the position into android.R.id.text1; items holds the list passed to the
     * constructor.
     */
    public class PresetAdapter extends ArrayAdapter<String> {
        List<String> items;

        LayoutInflater inflater;

        public PresetAdapter(Context context, int viewId, List<String> datas) {
            super(context, viewId, datas);
            items = datas;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_dropdown_item,
                        parent, false);
            }
            String data = items.get(position);
            CheckedTextView txtView = convertView
                    .findViewById(android.R.id.text1);
            txtView.setText(data);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_item, parent,
                        false);
            }
            String data = items.get(position);
            TextView txtView = convertView
                    .findViewById(android.R.id.text1);
            txtView.setText(data);
            return convertView;
        }

    }
}
