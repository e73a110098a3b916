/*
 * Builds one Retrofit service from the api_url string resource, with Gson converting JSON answers.
 * Each public method enqueues its request asynchronously and returns at once. relay turns the
 * outcome into the app's two-method Callback: a non-2xx answer gives its HTTP status, a missing
 * body or any transport or parsing failure gives -1, and anything else gives the parsed body.
 * Every callback is posted to the main looper. The calls share no state beyond the service, so
 * they can be made in any order.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvonia.madanbazar.R;
import com.belvonia.madanbazar.modules.panel.model.Login;
import com.belvonia.madanbazar.modules.panel.model.PlanAds;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls the backend API at the base URL of the string resource api_url. Callbacks run on the main
 * thread.
 */
public class ApiClient<T> {

    /**
     * For each request, relay calls exactly one of the two methods, once Retrofit reports either a
     * response or a failure.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        /** The HTTP status of a non-2xx answer, or -1 when no answer could be read. */
        void onError(int errorCode);
    }

    /**
     * The paths are relative to the base URL. Retrofit rejects a base URL that does not end in a
     * slash, so api_url must end with one.
     */
    interface Service {
        /**
         * For example, adsId "7" is sent as "plans?adsId=7" under the base URL.
         */
        @GET("plans")
        Call<List<PlanAds>> getPlans(@Query("adsId") String adsId);

        /**
         * The fields go out as a form body in their declared order, for example
         * "adsId=7&premium=no&top=ok&highlight=no&renew=no".
         */
        @FormUrlEncoded
        @POST("upgrade")
        Call<Login> submitUpgrade(@Field("adsId") String adsId, @Field("premium") String premium,
                                  @Field("top") String top, @Field("highlight") String highlight,
                                  @Field("renew") String renew);
    }

    /**
     * Each ApiClient builds its own Retrofit instance, so constructing one is not free.
     */
    private final Service service;

    public ApiClient(Context context) {
        // Posting through a main-looper Handler lets callbacks touch views directly. Under
        // Robolectric, an answer reaches its callback only once the main looper is idled.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Service.class);
    }

    public void getPlans(String adsId, Callback<List<PlanAds>> callback) {
        // enqueue runs the request on Retrofit's background executor, so the result is never
        // available when this method returns.
        service.getPlans(adsId).enqueue(relay(callback));
    }

    public void submitUpgrade(String adsId, String premium, String top, String highlight, String renew,
                              Callback<Login> callback) {
        service.submitUpgrade(adsId, premium, top, highlight, renew).enqueue(relay(callback));
    }

    private static <R> retrofit2.Callback<R> relay(final Callback<R> callback) {
        return new retrofit2.Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                // isSuccessful means a status from 200 to 299. A 500, for example, reaches the
                // caller as onError(500).
                if (!response.isSuccessful()) {
                    callback.onError(response.code());
                } else if (response.body() == null) {
                    callback.onError(-1);
                } else {
                    callback.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                // This covers network errors and conversion errors alike. A 200 answer whose body
                // is "not json" fails in Gson and ends here as -1.
                callback.onError(-1);
            }
        };
    }
}
