/*
 * Lets the user pick the app's colour from a list and applies it at once to the toolbar, and from
 * Lollipop on to the status bar. The row position tapped is saved as the colour index. Both
 * onCreate and each tap then go through applyColor, which reads the index back from AppPreferences
 * rather than using the tapped position, so the screen shows what was stored. The two buttons only
 * open the rating and premium dialogs.
 */
package com.obriria.notes.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dialogs.AlertDialogPremium;
import dialogs.AlertDialogVote;

import preferences.AppPreferences;

import utils.FabResources;

/**
 * Picks the app's colour (0–7, as FabResources maps it) and opens the rating prompt and the premium
 * offer.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        final AppPreferences appPreferences = new AppPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.preferences));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ListView colors = findViewById(R.id.listColors);
        colors.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.colors)));
        // The row position is stored as is, so the order of R.array.colors must match the indices
        // FabResources turns into colours.
        colors.setOnItemClickListener((parent, view, position, id) -> {
            appPreferences.saveColor(position);
            applyColor();
        });
        findViewById(R.id.btnVote).setOnClickListener(v -> new AlertDialogVote().show(getFragmentManager(), ""));
        findViewById(R.id.btnPremium).setOnClickListener(v -> new AlertDialogPremium().show(getFragmentManager(), ""));
        applyColor();
    }

    private void applyColor() {
        int color = FabResources.getColorResource(this, new AppPreferences(this).getColor());
        findViewById(R.id.toolbar).setBackgroundColor(color);
        // Status bar colours can only be set from Lollipop on, so older devices change just the
        // toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }
}
