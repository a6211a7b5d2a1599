/*
 * Shows the available themes in a four-column grid with the saved theme marked. Tapping a theme
 * saves its id and accent color, then recreates the activity so the new theme takes effect. Themes
 * come from ThemeUtils into a static list, and the adapter reads that same list. onCreate reads
 * the saved selection, builds the adapter, and only then fills the list.
 */
package com.rensalio.mediaplayer.activity;

import base.BaseActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ThemeAdapter;
import adapter.ThemeClickListener;

import com.rensalio.mediaplayer.R;

import java.util.ArrayList;
import java.util.List;

import model.ThemeItem;

import util.AppActions;
import util.ThemeUtils;

public class ThemeActivity extends BaseActivity {

    /**
     * Static, so every instance shares it; loadThemes refills it in place, which keeps the list
     * the adapter was built with current.
     */
    public static List<ThemeItem> themeList = new ArrayList<>();
    /**
     * Read from preferences in onCreate before setupRecycler, because the adapter takes it at
     * construction.
     */
    private int selectedTheme = 0;
    private ThemeAdapter themeAdapter;

    private void setupRecycler() {

        RecyclerView recyclerView = findViewById(R.id.theme_recyclerView);
        themeAdapter = new ThemeAdapter(themeList, selectedTheme, new ThemeClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sets the inherited currentTheme; the theme id is saved through AppActions, and
                // the accent color goes to a separate file below.
                currentTheme = themeList.get(position).getThemeId();
                AppActions.saveTheme(
                        ThemeActivity.this,
                        themeList.get(position).getThemeId());

                saveAccentColor(themeList.get(position).getAccentColor());
                // Rebuilding the activity reapplies the theme; the new onCreate rereads the saved
                // id, so the highlight moves to the tapped item.
                recreate();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(themeAdapter);
    }

    private void loadThemes() {
        themeList.clear();
        themeList.addAll(ThemeUtils.getThemes());

        // Needs themeAdapter, so loadThemes must run after setupRecycler.
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_select);

        // Falls back to ThemeUtils' default when nothing has been saved yet.
        selectedTheme = AppActions.getPreferences(this).getInt("pref.themes.activity_theme", ThemeUtils.getDefaultTheme());
        setupRecycler();
        loadThemes();

        setTitle(R.string.primary_color_summary);
    }

    void saveAccentColor(int id) {
        // This is a separate file named "pref.themes", not the preferences returned by
        // AppActions.getPreferences.
        SharedPreferences.Editor editor = this.getSharedPreferences("pref.themes", MODE_PRIVATE).edit();
        editor.putInt("pref.themes.AccentColor", id);
        editor.apply();
    }
}
