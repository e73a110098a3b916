/*
 * Shows the activity_main layout and starts PanelActivity whenever the view with id
 * button_main_panel is clicked.
 */
package com.belvonia.madanbazar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvonia.madanbazar.R;
import com.belvonia.madanbazar.modules.panel.activity.PanelActivity;

import unnamed.BaseActivity;

/**
 * The launcher: one button that opens the account panel.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because findViewById looks the button up in it and would
        // return null before this call, making setOnClickListener throw.
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_main_panel).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.this is needed because a plain this inside the anonymous listener
                // would be the listener, not a Context.
                startActivity( new Intent( MainActivity.this, PanelActivity.class ) );
            }
        } );
    }
}
