/*
 * Declares the form-posting HTTP endpoints the app calls through Retrofit. Each method maps to one
 * relative path, which is resolved against the Retrofit instance's base URL. Every method except
 * setting sends a mikhay field first, followed by the ids, text or page number that endpoint
 * needs. Each returns a Call of the raw ResponseBody, so the caller must enqueue or execute it and
 * parse the body itself, since no typed models are bound here.
 */
package com.calmelin.sidraworkers.APIController;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIInterface {

    /**
     * The only endpoint without a mikhay field; it posts a single test value.
     */
    @POST("setting")
    @FormUrlEncoded
    Call<ResponseBody> setting(@Field("test") String req);

    /**
     * One path serves several steps, told apart by the action and type fields. Retrofit omits a
     * form field whose argument is null, so fields not needed for a step can be passed as null
     * rather than sent empty.
     */
    @POST("phone_otp")
    @FormUrlEncoded
    Call<ResponseBody> otp(@Field("mikhay")String mikhay, @Field("action")String act, @Field("phone")String phone,
                           @Field("type")String type,@Field("otp")String otp);

    @POST("master_checkout")
    @FormUrlEncoded
    Call<ResponseBody> master_checkout(@Field("mikhay")String mikhay, @Field("user_id")String user_id);

    @POST("get_city")
    @FormUrlEncoded
    Call<ResponseBody> get_city(@Field("mikhay")String mikhay);

    /**
     * All seven values travel as plain form strings. Because service_categorys is a single String
     * parameter, any selection of several categories must already be joined into one string before
     * this call.
     */
    @POST("update_master")
    @FormUrlEncoded
    Call<ResponseBody> update_master(@Field("mikhay")String mikhay, @Field("user_id")String user_id,
                                     @Field("service_categorys")String categorys, @Field("description")String description,
                                     @Field("address")String address, @Field("card_number")String card_number,
                                     @Field("shaba")String shaba);

    @POST("get_master_info")
    @FormUrlEncoded
    Call<ResponseBody> get_master_info(@Field("mikhay")String mikhay, @Field("user_id")String user_id);

    @POST("master_main_page")
    @FormUrlEncoded
    Call<ResponseBody> master_main_page(@Field("mikhay")String mikhay, @Field("user_id")String user_id);

    @POST("get_service_details")
    @FormUrlEncoded
    Call<ResponseBody> get_service_details(@Field("mikhay")String mikhay, @Field("service_id")String service_id);

    @POST("get_service_category")
    @FormUrlEncoded
    Call<ResponseBody> get_service_category(@Field("mikhay")String mikhay);

    @POST("accept_service")
    @FormUrlEncoded
    Call<ResponseBody> accept_service(@Field("mikhay")String mikhay, @Field("service_id")String service_id,
                                      @Field("user_id")String user_id);

    @POST("master_cancell_service")
    @FormUrlEncoded
    Call<ResponseBody> master_cancell_service(@Field("mikhay")String mikhay, @Field("service_id")String service_id,
                                              @Field("user_id")String user_id, @Field("description")String description,
                                              @Field("title")String title);

    /**
     * Price is sent as a String, so any formatting or validation of the amount has to happen
     * before this call.
     */
    @POST("master_end_service")
    @FormUrlEncoded
    Call<ResponseBody> master_end_service(@Field("mikhay")String mikhay, @Field("service_id")String service_id,
                                          @Field("user_id")String user_id, @Field("price")String price);

    /**
     * Page is an int, which Retrofit writes as its decimal text in the form body; for example,
     * page 2 goes out as page=2. The other paged lists below work the same way.
     */
    @POST("get_wallet_page")
    @FormUrlEncoded
    Call<ResponseBody> get_wallet_page(@Field("mikhay")String mikhay, @Field("user_id")String user_id,
                                       @Field("page")int page);

    @POST("get_master_all_service")
    @FormUrlEncoded
    Call<ResponseBody> get_master_all_service(@Field("mikhay")String mikhay, @Field("user_id")String user_id,
                                              @Field("page")int page);

    @POST("get_master_accepted_service")
    @FormUrlEncoded
    Call<ResponseBody> get_master_accepted_service(@Field("mikhay")String mikhay, @Field("user_id")String user_id,
                                                   @Field("page")int page);

    @POST("master_send_ticket")
    @FormUrlEncoded
    Call<ResponseBody> master_send_ticket(@Field("mikhay")String mikhay, @Field("user_id")String user_id,
                                          @Field("description")String description);

    @POST("master_get_tickets")
    @FormUrlEncoded
    Call<ResponseBody> master_get_tickets(@Field("mikhay")String mikhay, @Field("user_id")String user_id,
                                          @Field("page")int page);

    @POST("get_master_cancell_reason")
    @FormUrlEncoded
    Call<ResponseBody> get_master_cancell_reason(@Field("mikhay")String mikhay);
}
