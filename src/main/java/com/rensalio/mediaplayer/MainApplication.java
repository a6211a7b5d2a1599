/*
 * Keeps a process-wide application context and, at each process start, rewrites the stored
 * widget_theme and view preferences from old localized display strings to entries of the current
 * string arrays, before any activity runs.
 */
package com.rensalio.mediaplayer;

import android.app.Application;
import android.content.Context;

import com.rensalio.mediaplayer.util.PreferenceUtils;

public class MainApplication extends Application
{
	/**
	 * Null until onCreate runs, so getAppContext returns null before then.
	 */
	private static Context appContext;

	public static Context getAppContext()
	{
		return appContext;
	}

    @Override
    public void onCreate()
	{
        super.onCreate();
		appContext = this.getApplicationContext();

		/* Convert old localized widget theme values to the
		current entries of the widget theme array. */
		String widgetPref = PreferenceUtils.getString("widget_theme", "none");
		// Values none (the default when unset), 0 and 1 are left untouched through the empty
		// statement. The listed light-theme names become the first widget_pref_theme entry, and
		// any other stored text becomes the second.
		if (widgetPref.equals("none") || widgetPref.equals("0") || widgetPref.equals("1"));
		else if (widgetPref.equals("LightTheme") || widgetPref.equals("LichtThema") ||
				widgetPref.equals("LigeroTema") || widgetPref.equals("LumièreThème") ||
				widgetPref.equals("LeggeroTema") || widgetPref.equals("光テーマ") ||
				widgetPref.equals("밝은테마") || widgetPref.equals("LeveTemae") ||
				widgetPref.equals("Легкийтема") || widgetPref.equals("光主题"))
			PreferenceUtils.putString("widget_theme", getAppContext().getResources().getStringArray(R.array.widget_pref_theme)[0]);
		else
			PreferenceUtils.putString("widget_theme", getAppContext().getResources().getStringArray(R.array.widget_pref_theme)[1]);

		/* Convert old localized view values to the
		current entries of the view array. */
		String viewPref = PreferenceUtils.getString("view", "none");
		// The view preference follows the same rule, with the listed list-view names mapped to the
		// first pref_view entry and any other text to the second.
		if (viewPref.equals("none") || viewPref.equals("0") || viewPref.equals("1"));
		else if (viewPref.equals("ListView") || viewPref.equals("Listenansicht") ||
				viewPref.equals("Vista de  lista") || viewPref.equals("ListView") ||
				viewPref.equals("Visualizzazione elenco") || viewPref.equals("リストビュー") ||
				viewPref.equals("목록보기") || viewPref.equals("Exibição lista") ||
				viewPref.equals("ListView") || viewPref.equals("列表视图"))
			PreferenceUtils.putString("view", getAppContext().getResources().getStringArray(R.array.pref_view)[0]);
		else
			PreferenceUtils.putString("view", getAppContext().getResources().getStringArray(R.array.pref_view)[1]);
    }
}
