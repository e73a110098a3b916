/*
 * Drives PaymentActivity under Robolectric against a MockWebServer bound to the host and port that
 * api_url points at, so the screen's real ApiClient calls travel over HTTP. Each test enqueues the
 * answer to the plans request, starts the screen with the "adsId" extra, and then uses await to
 * idle the main looper until that answer has been applied. The tests cover how each plan state is
 * drawn, the running total, the form posted on upgrade and the payment URL opened afterwards, and
 * the failure paths that return to AdsListActivity.
 */
package com.belvonia.madanbazar.modules.panel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvonia.madanbazar.R;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * This toast is expected both when the "adsId" extra is missing and when the plans list is
     * empty.
     */
    private static final String RETRY = "خطایی رخ داده دوباره امتحان نمایید";
    /**
     * Two selectable plans (active "0"): premium at 5000 and top at 2000, so choosing both totals
     * 7000.
     */
    private static final String TWO_PLANS = "[{\"type\":\"premium\",\"content\":\"<p>ویژه</p>\",\"price\":\"5000\",\"active\":\"0\"},"
            + "{\"type\":\"top\",\"content\":\"<p>نردبان</p>\",\"price\":\"2000\",\"active\":\"0\"}]";

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh server. Its queued
     * answers are served in first-in, first-out order.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Binding a fixed port means the test cannot start if another process already holds 8080.
     */
    @Before
    public void startServer() throws Exception {
        // the address of the string resource api_url
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
    }

    @After
    public void stopServer() throws Exception {
        // The server is shut down after every test so the next test can bind port 8080 again.
        server.shutdown();
    }

    /** Runs the main looper until the answer of a call has reached the screen. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Allows up to 1000 rounds of 10 ms, about ten seconds. The sleep gives OkHttp's
        // background thread time to receive the answer, and idle runs the callback that ApiClient
        // posted to the main looper. Without idle, Robolectric would never deliver that callback.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails with this message
        // and does not pass silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    private PaymentActivity openWithPlans(String plansJson) throws Exception {
        return open(new MockResponse().setBody(plansJson));
    }

    /** Starts the screen for ad 7 with this answer to its plans call. */
    private PaymentActivity open(MockResponse plans) throws Exception {
        // The answer is queued before the screen starts, because the screen sends its plans
        // request during setup.
        server.enqueue(plans);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("adsId", "7");
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // takeRequest blocks until the screen's request arrives. It also removes that request from
        // the server's record, so later takeRequest calls see only newer requests.
        assertEquals("/plans?adsId=7", server.takeRequest().getPath());
        // Failure paths finish the screen. Success is recognised by a click listener on the
        // upgrade button, which these tests use as the sign that the plans were applied.
        await(() -> payment.isFinishing()
                || payment.findViewById(R.id.btn_ctivity_payment_upgrade).hasOnClickListeners());
        return payment;
    }

    private static String text(PaymentActivity payment, int id) {
        return ((TextView) payment.findViewById(id)).getText().toString();
    }

    private static String nextStarted(PaymentActivity payment) {
        return shadowOf(payment).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutAdsIdReturnsToAdsList() {
        // With no "adsId" extra, the request count stays at 0, which shows the screen checks the
        // extra before making any call.
        PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);

        assertEquals(RETRY, ShadowToast.getTextOfLatestToast());
        assertEquals(AdsListActivity.class.getName(), nextStarted(payment));
        assertTrue(payment.isFinishing());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void showsThePlansOfTheAd() throws Exception {
        // One plan for each state: premium "0", top "1", and highlight and renew "3".
        PaymentActivity payment = openWithPlans(
                "[{\"type\":\"premium\",\"content\":\"<p>ویژه</p>\",\"price\":\"5000\",\"active\":\"0\"},"
                + "{\"type\":\"top\",\"content\":\"<p>نردبان</p>\",\"price\":\"2000\",\"active\":\"1\"},"
                + "{\"type\":\"highlight\",\"content\":\"<p>برجسته</p>\",\"price\":\"1500\",\"active\":\"3\"},"
                + "{\"type\":\"renew\",\"content\":\"<p>تمدید</p>\",\"price\":\"1000\",\"active\":\"3\"}]");

        // The plan's HTML content is loaded into a WebView, wrapped in a right-to-left div.
        assertTrue(shadowOf((WebView) payment.findViewById(R.id.tv_activity_payment_content_premium))
                .getLastLoadDataWithBaseURL().data.contains("<div style=\"direction:rtl\"><p>ویژه</p></div>"));
        // Prices go through digit grouping, so "5000" shows as "5,000", followed by a currency
        // suffix and a trailing space.
        assertEquals("5,000 تومان ", text(payment, R.id.tv_activity_payment_premium_price2));
        assertEquals("2,000 تومان ", text(payment, R.id.tv_activity_payment_goTop_price2));
        // State "0" leaves the switch clickable and hides the status title.
        assertTrue(payment.findViewById(R.id.switch_activity_payment_premium_price_pay2).isClickable());
        assertEquals(View.GONE, payment.findViewById(R.id.tv_activity_payment_title2_premium).getVisibility());

        // State "1" locks the switch and shows the active label.
        assertFalse(payment.findViewById(R.id.switch_activity_payment_goTop_price_pay2).isClickable());
        assertEquals("(فعال)", text(payment, R.id.tv_activity_payment_title2_goTop));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tv_activity_payment_title2_goTop).getVisibility());

        // State "3" on highlight locks the switch, shows the disabled label, and sets a
        // my_panel_red background.
        TextView disabled = payment.findViewById(R.id.tv_activity_payment_title2_highlight);
        assertFalse(payment.findViewById(R.id.switch_activity_payment_highlight_price_pay2).isClickable());
        assertEquals("(این پلن غیرفعال می باشد)", disabled.getText().toString());
        assertEquals(payment.getResources().getColor(R.color.my_panel_red),
                ((ColorDrawable) disabled.getBackground()).getColor());

        // renew locks only on "1": with "3" it stays selectable and adds to the total
        assertTrue(payment.findViewById(R.id.switch_activity_payment_renew_price_pay2).isClickable());
        payment.findViewById(R.id.switch_activity_payment_renew_price_pay2).performClick();
        // Renew's 1000 is the only selected plan, so the total is 1,000.
        assertEquals("1,000 تومان ", text(payment, R.id.tv_activity_payment_total));
    }

    @Test
    public void switchesKeepTheTotal() throws Exception {
        // The total is a running sum of the selected plans: turning on premium and top gives 5000
        // + 2000 = 7000, and turning premium off again leaves 2000.
        PaymentActivity payment = openWithPlans(TWO_PLANS);
        View premium = payment.findViewById(R.id.switch_activity_payment_premium_price_pay2);

        premium.performClick();
        payment.findViewById(R.id.switch_activity_payment_goTop_price_pay2).performClick();
        assertEquals("7,000 تومان ", text(payment, R.id.tv_activity_payment_total));

        premium.performClick();
        assertEquals("2,000 تومان ", text(payment, R.id.tv_activity_payment_total));
    }

    @Test
    public void upgradePostsChosenPlansAndOpensPayment() throws Exception {
        PaymentActivity payment = openWithPlans(TWO_PLANS);
        View upgrade = payment.findViewById(R.id.btn_ctivity_payment_upgrade);

        // With no plan selected, the screen only shows a toast. The request count stays at 1,
        // which is just the plans GET.
        upgrade.performClick();
        assertEquals("لطفا یکی از گزینه های پرداخت را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());

        // The upgrade answer must be queued before the click, because the POST is sent straight
        // away.
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"data\":{\"action\":\"http://127.0.0.1:8080/pay?id=3\"}}"));
        payment.findViewById(R.id.switch_activity_payment_goTop_price_pay2).performClick();
        upgrade.performClick();

        RecordedRequest post = server.takeRequest();
        assertEquals("POST /upgrade HTTP/1.1", post.getRequestLine());
        // All four fields are always sent, "ok" for chosen plans and "no" for the rest, even for
        // highlight and renew, which are absent from TWO_PLANS.
        assertEquals("adsId=7&premium=no&top=ok&highlight=no&renew=no", post.getBody().readUtf8());
        // On status 200, the screen opens data.action in an ACTION_VIEW intent and then finishes.
        await(payment::isFinishing);
        Intent view = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/pay?id=3", view.getDataString());
    }

    @Test
    public void failuresReturnToAdsList() throws Exception {
        // error_api is the toast for HTTP errors and for bodies that cannot be parsed.
        String apiError = RuntimeEnvironment.getApplication().getString(R.string.error_api);
        // These cases are paired by index with plansToasts: an empty list gives RETRY, while a 500
        // and a body that is not JSON give error_api, since both reach ApiClient's error callback.
        MockResponse[] plansCases = {
                new MockResponse().setBody("[]"),
                new MockResponse().setResponseCode(500),
                new MockResponse().setBody("not json")};
        String[] plansToasts = {RETRY, apiError, apiError};
        for (int i = 0; i < plansCases.length; i++) {
            PaymentActivity payment = open(plansCases[i]);
            assertTrue(payment.isFinishing());
            assertEquals(plansToasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(AdsListActivity.class.getName(), nextStarted(payment));
        }

        // A 200 answer whose JSON status is 400 gets the screen's own failure toast, while a 404
        // at the HTTP level gets error_api.
        MockResponse[] upgradeCases = {
                new MockResponse().setBody("{\"status\":400}"),
                new MockResponse().setResponseCode(404)};
        String[] toasts = {"خطایی رخ داخ است دوباره امتحان نمایید.", apiError};
        for (int i = 0; i < upgradeCases.length; i++) {
            PaymentActivity payment = openWithPlans(TWO_PLANS);
            server.enqueue(upgradeCases[i]);
            payment.findViewById(R.id.switch_activity_payment_premium_price_pay2).performClick();
            payment.findViewById(R.id.btn_ctivity_payment_upgrade).performClick();
            // The POST must be consumed here. Otherwise the next iteration's open would take it in
            // place of its plans GET, and the path check there would fail.
            server.takeRequest();
            await(payment::isFinishing);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(AdsListActivity.class.getName(), nextStarted(payment));
        }
    }

    @Test
    public void backArrowFinishes() throws Exception {
        PaymentActivity payment = openWithPlans(TWO_PLANS);

        // The back arrow only finishes the screen and starts no other activity.
        payment.findViewById(R.id.iv_payment_back).performClick();

        assertTrue(payment.isFinishing());
    }
}
