package com.belvonia.madanbazar.modules.panel.activity;

import unnamed.BaseActivity;

/**
 * Changing the user's password. Its own screen is not part of this code.
 */
public class ChangePasswordActivity extends BaseActivity {
}
