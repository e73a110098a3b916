package com.belvonia.madanbazar.modules.panel.activity;

import unnamed.BaseActivity;

/**
 * Editing the user's profile. Its own screen is not part of this code.
 */
public class EditProfileActivity extends BaseActivity {
}
