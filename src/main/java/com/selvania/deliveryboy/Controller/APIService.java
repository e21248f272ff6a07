/*
 * Declares the rider app's HTTP endpoints as a Retrofit interface. Each method maps to one
 * request, and its Call is run by whichever Retrofit instance creates the interface, with relative
 * paths resolved against that instance's base URL. Nearly every endpoint carries its inputs as
 * query parameters, even for POST and PUT. Most calls also pass a session_token value to identify
 * the logged-in rider. Most calls return the raw body as a String for the caller to parse, and a
 * few endpoints are declared twice, once as String and once as a model type.
 */
package com.selvania.deliveryboy.Controller;

import com.selvania.deliveryboy.models.GetDocuments;
import com.selvania.deliveryboy.models.LoginInfoModel;
import com.selvania.deliveryboy.models.PostTermsRequest;
import com.selvania.deliveryboy.models.UpipaymentModel;
import com.selvania.deliveryboy.models.UpipaymentModelOutPut;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIService {

    /**
     * Takes no parameters; the reply body comes back as a plain String.
     */
    @GET("status")
    Call<String> getStatus();

    /**
     * Sends the rider's phone number with locale, push token, app version and device details;
     * bracketed names such as rider[contact_number] group the fields as nested rider and device
     * parameters. Content-Type here travels as a query parameter, not as an HTTP header, and the
     * int version is written out as its decimal text.
     */
    @POST("api/v2/riders/otp")
    Call<String> getRiderOTPJson(@Query("rider[contact_number]") String phoneNumber,
                                 @Query("locale") String language,
                                 @Query("rider[fcm_id]") String fcm_id,
                                 @Query("rider[version]") int version,
                                 @Query("device[api_level]") String api_level,
                                 @Query("device[device_id]") String device_id,
                                 @Query("device[imei_number]") String imei_number,
                                 @Query("device[device]") String device,
                                 @Query("device[model]") String model,
                                 @Query("device[product]") String product,
                                 @Query("device[manufacturer]") String manufacturer,
                                 @Query("device[brand]") String brand,
                                 @Query("Content-Type") String content_type
    );

    /**
     * Pairs the phone number with the OTP the rider typed and returns the reply unparsed. The
     * locale key here is "language", whereas the OTP request uses "locale".
     */
    @POST("api/v2/riders/login")
    Call<String> verifyOTPJson(@Query("rider[contact_number]") String phoneNumber,
                               @Query("rider[otp]") String OTP,
                               @Query("language") String language
    );

    /**
     * Carries only the session token; no document data goes with this request.
     */
    @POST("api/v2/riders/complete")
    Call<String> postDocumentsJson(@Query("session_token") String session_token);

    @POST("api/v2/riders/accept")
    Call<String> postTermsRequestJSON(@Query("session_token") String session_token);

    /**
     * Uses the same endpoint and query keys as getLoginInfo; the two differ only in result type,
     * this one leaving the body as a String.
     */
    @GET("api/v2/riders/login")
    Call<String> getLoginBySession(@Query("session_token") String session_token,
                             @Query("device[device_id]") String device_Id,
                             @Query("device[api_level]") String api_level,
                             @Query("device[device]") String deviceName,
                             @Query("device[model]") String modelName,
                             @Query("device[product]") String prdouctName,
                             @Query("device[manufacturer]") String manufacturer,
                             @Query("device[brand]") String brandName,
                             @Query("device[imei_number]") String imei_number);

    /**
     * Retrofit turns the body into LoginInfoModel through whatever converter its builder
     * registered.
     */
    @GET("api/v2/riders/login")
    Call<LoginInfoModel> getLoginInfo(@Query("session_token") String session_token,
                                   @Query("device[device_id]") String device_Id,
                                   @Query("device[api_level]") String api_level,
                                   @Query("device[device]") String deviceName,
                                   @Query("device[model]") String modelName,
                                   @Query("device[product]") String prdouctName,
                                   @Query("device[manufacturer]") String manufacturer,
                                   @Query("device[brand]") String brandName,
                                   @Query("device[imei_number]") String imei_number);

    /**
     * Shares its endpoint with getDocumentsJSON; this variant returns the parsed GetDocuments
     * model.
     */
    @GET("api/v2/riders/documents")
    Call<GetDocuments> getDocuments(@Query("session_token") String session_token);

    @GET("api/v2/riders/terms")
    Call<String> getTermsRequestJson(@Query("session_token") String session_token);

    /**
     * Hits the same accept endpoint as postTermsRequestJSON, returning a PostTermsRequest model
     * instead of raw text.
     */
    @POST("api/v2/riders/accept")
    Call<PostTermsRequest> postTermsRequest(@Query("session_token") String session_token);

    @GET("api/v2/riders/documents")
    Call<String> getDocumentsJSON(@Query("session_token") String session_token);

    @GET("api/v2/riders/profile")
    Call<String> getProfileJson(@Query("session_token") String session_token);

    /**
     * Sends only the fcm_id field of the profile, leaving every other profile field out of the
     * query.
     */
    @PUT("api/v2/riders/profile")
    Call<String> updateProfileFCM(@Query("session_token") String session_token,
                                  @Query("profile[fcm_id]") String fcm_id);

    /**
     * Retrofit omits a query parameter whose value is null, so a caller can pass null for any
     * profile field it does not want to send.
     */
    @PUT("api/v2/riders/profile")
    Call<String> updateProfile(@Query("session_token") String session_token,
                               @Query("profile[date_of_birth]") String date_of_birth,
                               @Query("profile[email]") String email,
                               @Query("profile[city]") String city,
                               @Query("profile[emergency_contact_number]") String emergency_cont_number,
                               @Query("profile[address]") String address,
                               @Query("profile[name]") String name,
                               @Query("profile[invite_code]") String invite_code);

    /**
     * Latitude and longitude are doubles and are written into the query as their decimal text.
     */
    @POST("api/v2/riders/online")
    Call<String> postOnline(@Query("session_token") String session_token,
                            @Query("rider[device]") String device_id,
                            @Query("rider[lat]") double latitude,
                            @Query("rider[lng]") double longitude
    );

    @POST("api/v2/riders/offline")
    Call<String> postOffline(@Query("session_token") String session_token,
                             @Query("rider[device]") String device
    );

    /**
     * page selects one page of history; the page size is left to the server.
     */
    @GET("api/v2/riders/orders/history")
    Call<String> getOrderHistroy(@Query("session_token") String session_token,
                                 @Query("page") int page);

    @GET("api/v2/riders/orders")
    Call<String> getOrders(@Query("session_token") String session_token
    );

    @GET("api/v2/riders/summary")
    Call<String> getDailySummary(@Query("session_token") String session_token,
                                 @Query("date") String date
    );

    @GET("api/v2/riders/assets")
    Call<String> getAssets(@Query("session_token") String session_token
    );

    @GET("api/v2/riders/roster")
    Call<String> getRoster(@Query("session_token") String session_token,
                           @Query("roster[start_date]") String roster_date);

    @GET("api/v2/riders/notifications")
    Call<String> getRiderNotification(@Query("session_token") String session_token,
                                      @Query("page") int page
    );

    /**
     * The id is substituted into the {id} path segment as its decimal text, while the token still
     * goes in the query.
     */
    @GET("api/v2/riders/notifications/{id}")
    Call<String> notificationSeen(@Path("id") long id,
                                  @Query("session_token") String session_token);

    @GET("api/v2/riders/payout_monthly")
    Call<String> getPayoutMonthly(@Query("session_token") String session_token,
                                  @Query("date") String date
    );



    /**
     * Same path as getProfileJson but under the v3 prefix.
     */
    @GET("api/v3/riders/profile")
    Call<String> getProfile(@Query ("session_token") String session_token
    );

    @GET("api/v3/riders/bagview")
    Call<String> getBagView(@Query("session_token") String session_token
    );

    @GET("api/v3/riders/payout_plan")
    Call<String> getPayoutPlan(@Query("session_token") String session_token
    );

    @GET("api/v2/riders/payout_weekly")
    Call<String> getPaymentWeekly(@Query("session_token") String session_token,
                                  @Query("date") String date
    );

    @GET("api/v2/riders/payout")
    Call<String> getPayment(@Query("session_token") String session_token,
                            @Query("date") String date
    );

    @GET("api/v2/riders/payout_days")
    Call<String> getPaymentDays(@Query("session_token") String session_token,
                                @Query("date") String date
    );

    @GET("api/v2/riders/versions/updated")
    Call<String> getVersionInfoJson(@Query("version_number") int version_number,
                                    @Query("session_token") String session_token,
                                    @Query("app_name") String app_name
    );



    @GET("api/v2/riders/referals")
    Call<String> getInviteFriends(@Query("session_token") String session_token);

    @GET
    Call<String> getYouTubeVideos(@Url String url,
                                  @Query("key") String apiKey,
                                  @Query("channelId") String channelId,
                                  @Query("part") String part,
                                  @Query("order") String order,
                                  @Query("maxResults") int maxResults);

    /**
     * The only endpoint that sends a request body: the UpipaymentModel is serialized by the
     * registered converter, and the reply is parsed into UpipaymentModelOutPut.
     */
    @POST("upi_payment")
    Call<UpipaymentModelOutPut> postUpiPayment(@Body UpipaymentModel upipaymentInputModel);
}
