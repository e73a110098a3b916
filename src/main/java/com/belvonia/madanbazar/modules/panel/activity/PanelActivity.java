/*
 * Shows the signed-in user's account panel: it greets the user by stored name and sends each panel
 * button to another screen. onCreate inflates the layout, sets the default font, binds the views
 * and creates the SessionManager and UserPrefs. initUi then checks the session and attaches the
 * click listeners. bindViews must run before initUi, because those checks and listeners read the
 * fields it fills. Both logout and the back image close this screen, and logout also clears the
 * stored login state before it returns to MainActivity.
 */
package com.belvonia.madanbazar.modules.panel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonia.madanbazar.R;
import com.belvonia.madanbazar.activity.MainActivity;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.BaseActivity;
import unnamed.SessionManager;
import unnamed.UserPrefs;

public class PanelActivity extends BaseActivity {

    private ImageView backImage;
    private Button myAdsButton;
    private Button insertAdsButton;
    private Button favoriteButton;
    private Button editProfileButton;
    private Button changePasswordButton;
    private Button logoutButton;
    private TextView usernameText;
    /**
     * Session flag store read by checkLogin and reset by logout; it is created in bindViews, so it
     * stays null until that call.
     */
    private SessionManager sessionManager;
    /**
     * Holds the stored user details: showUserName reads its "name" entry and logout clears them.
     */
    private UserPrefs userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);
        // initDefault sets a process-wide default font config, so each later call replaces the
        // previous one.
        initCalligraphy();
        bindViews();
        initUi();

    }

    /**
     * initialize Calligraphy
     */
    public void initCalligraphy(){
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranian_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * add attachBaseContext for Calligraphy
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every view this activity inflates goes
        // through the Calligraphy wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * bind views to xml layout
     */
    public void bindViews(){
        backImage = findViewById(R.id.iv_panel_back);
        myAdsButton = findViewById(R.id.button_panel_my_ads);
        insertAdsButton = findViewById(R.id.button_panel_insert_ads);
        favoriteButton = findViewById(R.id.button_panel_favorite);
        editProfileButton = findViewById(R.id.button_panel_edit_profile);
        changePasswordButton = findViewById(R.id.button_panel_change_password);
        logoutButton = findViewById(R.id.button_panel_logout);
        usernameText = findViewById(R.id.tv_panel_username);
        sessionManager = new SessionManager(PanelActivity.this);
        userPrefs = new UserPrefs(PanelActivity.this);
        // Attaches the back listener as part of binding, once backImage has been found.
        setupBackButton();
    }

    /**
     * Initialize UI elements
     */
    public void initUi(){
        // Runs first so that a signed-out user is sent to MainActivity; finish() only schedules
        // the close, so the setup calls after it still run in this pass.
        checkLogin();
        showUserName();
        setupMyAdsButton();
        setupInsertAdsButton();
        setupFavoriteButton();
        setupEditProfileButton();
        setupChangePasswordButton();
        setupLogoutButton();
    }

    /**
     * check logged in user
     */
    public void checkLogin(){
        if(!sessionManager.isLoggedIn()){
            // user not logged in -> go to main activity
            Intent intent = new Intent( PanelActivity.this, MainActivity.class );
            startActivity( intent );
            finish();
        }
    }

    /**
     * Welcome xxxx by name to user
     */
    public void showUserName(){
        HashMap<String,String> user = userPrefs.getUserDetails();
        // HashMap.get returns null for a missing key, and string concatenation then prints the
        // text null in front of the greeting.
        String name = user.get("name");
        // The greeting suffix is appended after the name.
        usernameText.setText(name + " خوش آمدی");

    }

    /**
     * call when user clicked on my ads button
     */
    public void setupMyAdsButton(){
        // Each navigation button below starts its screen on top of this panel without finishing
        // it, so pressing back from that screen returns here.
        myAdsButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( PanelActivity.this, AdsListActivity.class );
                startActivity( intent );
            }
        } );
    }

    /**
     * call when user clicked on insert new ads button
     */
    public void setupInsertAdsButton(){
        insertAdsButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( PanelActivity.this, AddAdsActivity.class );
                startActivity( intent );
            }
        } );
    }

    /**
     * call when user clicked on favorite button
     */
    public void setupFavoriteButton(){
        favoriteButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( PanelActivity.this, FavoriteActivity.class );
                startActivity( intent );
            }
        } );
    }

    /**
     * call when user click on edit profile button
     */
    public void setupEditProfileButton(){
        editProfileButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( PanelActivity.this, EditProfileActivity.class );
                startActivity( intent );
            }
        } );
    }

    /**
     * call when user clicked on change password button
     */
    public void setupChangePasswordButton(){
        changePasswordButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( PanelActivity.this, ChangePasswordActivity.class );
                startActivity( intent );
            }
        } );
    }

    /**
     * call when user clicked on logout button
     */
    public void setupLogoutButton(){
        logoutButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the session flag and the stored user details before navigating, so
                // MainActivity and any later checkLogin see a signed-out state.
                sessionManager.setLogin(false);
                userPrefs.clearUser();
                Intent intent = new Intent( PanelActivity.this, MainActivity.class );
                Toast.makeText(PanelActivity.this, "با موفقیت از حساب کاربری خود خارج شدید.", Toast.LENGTH_SHORT).show();
                startActivity(intent);
                // Finishing removes the panel from the back stack, so back from MainActivity does
                // not reopen it with the cleared session.
                finish();
            }
        } );
    }

    /**
     * call when iv_back was clicked
     */
    public void setupBackButton(){
        backImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel the same way the system back key does.
                finish();
            }
        } );
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling, which finishes this activity.
        super.onBackPressed();
    }
}
