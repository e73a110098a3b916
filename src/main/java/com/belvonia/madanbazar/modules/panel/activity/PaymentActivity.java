/*
 * Lets the user pick paid upgrade plans for one ad and send that choice to the server. onCreate
 * binds the views, then loadPlans reads the required adsId extra and fetches the ad's plans. On
 * success, showPlans fills one block per plan type (premium, top, highlight, renew), wires that
 * block's switch, and then attaches the upgrade listener. The switch listeners share totalPrice
 * and the four selection flags, and the upgrade click reads them to check the choice and submit
 * it. A successful submit opens the returned action URL outside the app, and every failure path
 * returns to AdsListActivity and closes this screen.
 */
package com.belvonia.madanbazar.modules.panel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonia.madanbazar.R;
import com.belvonia.madanbazar.modules.panel.model.Login;
import com.belvonia.madanbazar.modules.panel.model.PlanAds;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.PriceFormatter;

public class PaymentActivity extends BaseActivity {

    /**
     * Id of the ad being upgraded, taken from the intent extra and sent with both the plan request
     * and the upgrade request.
     */
    private String adsId = "";
    /**
     * Running sum of the prices of the switched-on plans: each switch listener adds or subtracts
     * its own price, so the sum stays correct only while every toggle is matched by its reverse.
     */
    private int totalPrice = 0;
    /**
     * Plan prices are kept as the strings the server returned and are parsed with Integer.parseInt
     * on every toggle, so a non-numeric price throws NumberFormatException inside the listener. A
     * price stays "0" when its plan type is missing from the response.
     */
    private String premiumPrice = "0";
    private String goTopPrice = "0";
    private String renewPrice = "0";
    private String highlightPrice = "0";
    /**
     * Selection flags sent to submitUpgrade: "ok" while the plan's switch is on, "no" otherwise.
     */
    private String premiumSelected = "no";
    private String goTopSelected = "no";
    private String renewSelected = "no";
    private String highlightSelected = "no";
    /**
     * Used for both the plan load and the upgrade submit; each path creates a new dialog and
     * dismisses it in its own callbacks.
     */
    private ProgressDialog progressDialog;

    private ImageView backImage;
    private TextView goTopPriceText;
    private TextView goTopTitleText;
    private TextView premiumTitleText;
    private TextView highlightTitleText;
    private TextView renewTitleText;

    private TextView premiumPriceText;
    private TextView highlightPriceText;
    private TextView renewPriceText;
    private TextView totalPriceText;
    private Button upgradeButton;

    private WebView goTopContentView;
    private WebView premiumContentView;
    private WebView highlightContentView;
    private WebView renewContentView;

    private SwitchCompat goTopSwitch;
    private SwitchCompat premiumSwitch;
    private SwitchCompat highlightSwitch;
    private SwitchCompat renewSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initCalligraphy();
        // Views must be bound before loadPlans, because its callbacks write into them.
        bindViews();
        loadPlans();
    }

    public void loadPlans(){
        Intent intent = getIntent();
        // Without an adsId there is nothing to price, so the else branch leaves the screen at
        // once.
        if(intent.hasExtra("adsId")){
            adsId = intent.getStringExtra("adsId");

            // add progress bar for waiting loading data
            progressDialog = new ProgressDialog(PaymentActivity.this);
            progressDialog.setMessage("در حال دریافت اطلاعات...");
            progressDialog.show();
            // The request is asynchronous; the callbacks below run later and replace this screen
            // on any failure.
            new ApiClient<List<PlanAds>> (PaymentActivity.this).getPlans( adsId, new ApiClient.Callback<List<PlanAds>>(){
                @Override
                public void onSuccess(List<PlanAds> result) {
                    // An empty plan list is handled like an error: the user goes back to the ads
                    // list with a retry message.
                    if (result.isEmpty()){
                        Intent intent = new Intent(PaymentActivity.this, AdsListActivity.class);
                        startActivity(intent);
                        Toast.makeText(PaymentActivity.this, "خطایی رخ داده دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        showPlans(result);
                    }
                    // Dismissed after either branch, including after finish(), because finish only
                    // schedules the close.
                    progressDialog.dismiss();
                }

                @Override
                public void onError(int errorCode) {
                    Intent intent = new Intent(PaymentActivity.this, AdsListActivity.class);
                    startActivity(intent);
                    Toast.makeText(PaymentActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                    finish();
                    progressDialog.dismiss();
                }
            });
        }else{
            intent = new Intent(PaymentActivity.this, AdsListActivity.class);
            startActivity(intent);
            Toast.makeText(PaymentActivity.this, "خطایی رخ داده دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
            finish();
            // no dialog has been shown on this path
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    public void showPlans(List<PlanAds> planAdses){

        // Each plan is matched by its type string. A plan with an unknown type is ignored, and a
        // later plan of a known type overwrites the earlier one's text and stored price.
        if(planAdses.size() > 0){

            for(int a=0; a<planAdses.size(); a++){

                /**
                 * get title and price of Premium Ads
                 */
                if(planAdses.get(a).getType().equals("premium")){
                    // show content
                    loadHtmlContent(planAdses.get(a).getContent(), premiumContentView);
                    // show price
                    premiumPriceText.setText(PriceFormatter.format(planAdses.get(a).getPrice()) + " تومان ");
                    // Stored for the switch listener, which parses it each time the switch is
                    // toggled.
                    premiumPrice = planAdses.get(a).getPrice();

                    // set premium switch
                    if(planAdses.get(a).getActive().equals("1") || planAdses.get(a).getActive().equals("3")){
                        premiumSwitch.setClickable(false);
                        if(planAdses.get(a).getActive().equals("3")){
                            premiumTitleText.setText("(این پلن غیرفعال می باشد)");
                            premiumTitleText.setBackgroundResource(R.color.my_panel_red);
                        }else{
                            premiumTitleText.setText("(فعال)");
                        }
                        premiumTitleText.setVisibility(View.VISIBLE);
                    }else{
                        premiumSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked){
                                    // Example: premium price "5000" and top price "3000", both
                                    // switched on, give totalPrice 8000; switching premium off
                                    // again brings it back to 3000.
                                    totalPrice = totalPrice + Integer.parseInt(premiumPrice);
                                    totalPriceText.setText(PriceFormatter.format(String.valueOf(totalPrice)) + " تومان ");
                                    premiumSelected = "ok";
                                }else {
                                    totalPrice = totalPrice - Integer.parseInt(premiumPrice);
                                    totalPriceText.setText(PriceFormatter.format(String.valueOf(totalPrice)) + " تومان ");
                                    premiumSelected = "no";
                                }

                            }
                        } );
                    }
                }

                /**
                 * get title and price of GoTop Ads
                 */
                if(planAdses.get(a).getType().equals("top")){
                    // show content
                    loadHtmlContent(planAdses.get(a).getContent(), goTopContentView);
                    // show price
                    goTopPriceText.setText(PriceFormatter.format(planAdses.get(a).getPrice()) + " تومان ");
                    goTopPrice = planAdses.get(a).getPrice();

                    // set goTop switch
                    if(planAdses.get(a).getActive().equals("1") || planAdses.get(a).getActive().equals("3")){
                        goTopSwitch.setClickable(false);
                        if(planAdses.get(a).getActive().equals("3")){
                            goTopTitleText.setText("(این پلن غیرفعال می باشد)");
                            goTopTitleText.setBackgroundResource(R.color.my_panel_red);
                        }else{
                            goTopTitleText.setText("(فعال)");
                        }
                        goTopTitleText.setVisibility(View.VISIBLE);
                    }else{
                        goTopSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // Adds the top price on switch-on and subtracts the same
                                    // parsed value on switch-off, keeping the shared total
                                    // balanced.
                                    totalPrice = totalPrice + Integer.parseInt(goTopPrice);
                                    totalPriceText.setText(PriceFormatter.format(String.valueOf(totalPrice)) + " تومان ");
                                    goTopSelected = "ok";
                                } else {
                                    totalPrice = totalPrice - Integer.parseInt(goTopPrice);
                                    totalPriceText.setText(PriceFormatter.format(String.valueOf(totalPrice)) + " تومان ");
                                    goTopSelected = "no";
                                }
                            }
                        } );
                    }
                }

                /**
                 * get title and price of Highlight Ads
                 */
                if(planAdses.get(a).getType().equals("highlight")){
                    // show content
                    loadHtmlContent(planAdses.get(a).getContent(), highlightContentView);
                    // show price
                    highlightPriceText.setText(PriceFormatter.format(planAdses.get(a).getPrice()) + " تومان ");
                    highlightPrice = planAdses.get(a).getPrice();


                    // set highlight switch
                    if(planAdses.get(a).getActive().equals("1") || planAdses.get(a).getActive().equals("3")){
                        highlightSwitch.setClickable(false);
                        if(planAdses.get(a).getActive().equals("3")){
                            highlightTitleText.setText("(این پلن غیرفعال می باشد)");
                            highlightTitleText.setBackgroundResource(R.color.my_panel_red);
                        }else{
                            highlightTitleText.setText("(فعال)");
                        }
                        highlightTitleText.setVisibility(View.VISIBLE);
                    }else{
                        highlightSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    totalPrice = totalPrice + Integer.parseInt(highlightPrice);
                                    totalPriceText.setText(PriceFormatter.format(String.valueOf(totalPrice)) + " تومان ");
                                    highlightSelected = "ok";
                                } else {
                                    totalPrice = totalPrice - Integer.parseInt(highlightPrice);
                                    totalPriceText.setText(PriceFormatter.format(String.valueOf(totalPrice)) + " تومان ");
                                    highlightSelected = "no";
                                }
                            }
                        } );
                    }
                }

                /**
                 * get title and price of Renew Ads
                 */
                if(planAdses.get(a).getType().equals("renew")){

                    // show content
                    loadHtmlContent(planAdses.get(a).getContent(), renewContentView);
                    // show price
                    renewPriceText.setText(PriceFormatter.format(planAdses.get(a).getPrice()) + " تومان ");
                    renewPrice = planAdses.get(a).getPrice();
                    // Renew locks its switch only for active value "1"; any other value, including
                    // "3", gets a price listener and no status title.
                    if(planAdses.get(a).getActive().equals("1")){
                        renewSwitch.setClickable(false);
                    }else{
                        renewSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    totalPrice = totalPrice + Integer.parseInt(renewPrice);
                                    totalPriceText.setText(PriceFormatter.format(String.valueOf(totalPrice)) + " تومان ");
                                    renewSelected = "ok";
                                } else {
                                    totalPrice = totalPrice - Integer.parseInt(renewPrice);
                                    totalPriceText.setText(PriceFormatter.format(String.valueOf(totalPrice)) + " تومان ");
                                    renewSelected = "no";
                                }
                            }
                        } );
                    }

                }
            }
        }

        // Attached only from here, and showPlans runs only for a non-empty list, so the upgrade
        // button does nothing until the plan request succeeds.
        setupUpgradeButton();

    }

    public void setupUpgradeButton(){

        upgradeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check total price
                if(totalPrice == 0){
                    Toast.makeText(PaymentActivity.this, "لطفا یکی از گزینه های پرداخت را انتخاب نمایید", Toast.LENGTH_LONG).show();
                }else{
                    // add progress bar for waiting loading data
                    progressDialog = new ProgressDialog(PaymentActivity.this);
                    progressDialog.setMessage("در حال بررسی اطلاعات...");
                    progressDialog.show();
                    // Sends the four selection flags rather than the total, so the server works
                    // out the charge from the chosen plans.
                    new ApiClient<Login> (PaymentActivity.this).submitUpgrade( adsId, premiumSelected, goTopSelected, highlightSelected, renewSelected, new ApiClient.Callback<Login>(){
                        @Override
                        public void onSuccess(Login result) {
                            progressDialog.dismiss();
                            // On status 200, the returned action string is parsed as a URI and
                            // opened with ACTION_VIEW, which hands it to whichever app handles
                            // that URI. This screen then closes.
                            if (result.getStatus() == 200) {
                                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(result.getData().getAction()) ) );
                                finish();
                            }else {
                                Toast.makeText(PaymentActivity.this, "خطایی رخ داخ است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
                                // Any other status counts as failure and returns to the ads list
                                // instead of staying on the payment screen.
                                startActivity(new Intent(PaymentActivity.this, AdsListActivity.class));
                                finish();
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            // Dismissed before navigating away, so the dialog does not outlive the
                            // finishing activity.
                            progressDialog.dismiss();
                            Toast.makeText(PaymentActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(PaymentActivity.this, AdsListActivity.class));
                            finish();
                        }
                    });
                }
            }
        } );
    }

    public void loadHtmlContent(String htmlContent, WebView contentView){
        // The settings are applied on every call, because the same method configures all four plan
        // WebViews.
        contentView.getSettings().setLoadsImagesAutomatically( true );
        contentView.setHorizontalScrollBarEnabled( false );
        contentView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        contentView.setScrollbarFadingEnabled( true );
        contentView.getSettings().setDomStorageEnabled( true );
        contentView.setVerticalScrollBarEnabled( false );
        // htmlContent is inserted into the markup as given.
        String styledHtml = "<style type=\"text/css\">"+"@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/iranian_sans.ttf\")}" + "body,* {font-family: MyFont; line-height: 2.5;font-size: 13px;text-align: justify;}"+"img{ width:100%; height:auto; border-radius :8px;}"+"a {text-decoration: none;}"+"</style><div style=\"direction:rtl\">"+htmlContent+"</div>";
        contentView.loadDataWithBaseURL( "", styledHtml, "text/html", "utf-8", null );
    }

    /**
     * bind views to xml layout
     */
    public void bindViews(){

        backImage = findViewById(R.id.iv_payment_back);
        goTopPriceText = findViewById(R.id.tv_activity_payment_goTop_price2);
        goTopTitleText = findViewById(R.id.tv_activity_payment_title2_goTop);
        premiumTitleText = findViewById(R.id.tv_activity_payment_title2_premium);
        highlightTitleText = findViewById(R.id.tv_activity_payment_title2_highlight);
        renewTitleText = findViewById(R.id.tv_activity_payment_title2_renew);
        premiumPriceText = findViewById(R.id.tv_activity_payment_premium_price2);
        highlightPriceText = findViewById(R.id.tv_activity_payment_highlight_price2);
        renewPriceText = findViewById(R.id.tv_activity_payment_renew_price2);
        totalPriceText = findViewById(R.id.tv_activity_payment_total);
        upgradeButton = findViewById(R.id.btn_ctivity_payment_upgrade);

        goTopContentView = findViewById(R.id.tv_activity_payment_content_goTop);
        premiumContentView = findViewById(R.id.tv_activity_payment_content_premium);
        highlightContentView = findViewById(R.id.tv_activity_payment_content_highlight);
        renewContentView = findViewById(R.id.tv_activity_payment_content_renew);

        goTopSwitch = findViewById(R.id.switch_activity_payment_goTop_price_pay2);
        premiumSwitch = findViewById(R.id.switch_activity_payment_premium_price_pay2);
        highlightSwitch = findViewById(R.id.switch_activity_payment_highlight_price_pay2);
        renewSwitch = findViewById(R.id.switch_activity_payment_renew_price_pay2);

        // The back listener is attached during binding, so it works while the plans are still
        // loading.
        setupBackButton();
    }

    /**
     * call when iv_back was clicked
     */
    public void setupBackButton(){
        backImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without submitting; any switch choices are discarded with the
                // activity.
                finish();
            }
        } );
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling, which finishes this activity.
        super.onBackPressed();
    }

    /**
     * initialize Calligraphy
     */
    public void initCalligraphy(){
        // initDefault sets a process-wide default font config, so this call replaces whatever
        // config an earlier screen set.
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
        // attachBaseContext runs before onCreate, so every view inflated here goes through the
        // Calligraphy wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
