/*
 * Keeps a list preference's summary showing the label of its selected entry, both when the stored
 * value is first loaded and after the user confirms a choice in the dialog.
 */
package com.rensalio.mediaplayer.podcast.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class AutoSummaryListPreference extends ListPreference{
    public AutoSummaryListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult){
        super.onDialogClosed(positiveResult);
        // Cancelling the dialog leaves the summary unchanged.
        if(positiveResult){
            setSummary(getEntry());
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue,Object defaultValue){
        super.onSetInitialValue(restoreValue,defaultValue);
        setSummary(getEntry());
    }
}
