package com.belvonia.madanbazar.modules.panel.activity;

import unnamed.BaseActivity;

/**
 * Posting a new ad. Its own screen is not part of this code.
 */
public class AddAdsActivity extends BaseActivity {
}
