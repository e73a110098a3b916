package com.belvonia.madanbazar.modules.panel.activity;

import unnamed.BaseActivity;

/**
 * The user's own ads. Its own screen is not part of this code.
 */
public class AdsListActivity extends BaseActivity {
}
