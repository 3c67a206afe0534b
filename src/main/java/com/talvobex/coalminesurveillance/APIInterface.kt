/*
 * Declares the Retrofit endpoints the app calls: submitting a multipart report with coordinates,
 * mobile number and remark, looking up a report's status by c_id, and two OTP requests. Retrofit
 * builds the implementation, and each method returns a Call that the caller must execute or
 * enqueue.
 */
package com.talvobex.coalminesurveillance

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface APIInterface {
    /**
     * Even though the body is multipart, lat, lon, mob_no and remark travel in the URL query
     * string, and the file is sent as the part named uploadedfile.
     */
    @POST("illegal_coal_mine")@Multipart
    fun illegal_coal_mine(
        @Query("lat") lat: String,
        @Query("lon") lon: String,
        @Query("mob_no") mob_no: String,
        @Query("remark") remark: String,
        @Part("uploadedfile") file: RequestBody
    ): Call<String>

    /**
     * Same endpoint as above, plus an extra photo part; the part's own name comes from the
     * MultipartBody.Part passed in.
     */
    @POST("illegal_coal_mine")@Multipart
    fun illegal_coal_mine(
        @Query("lat") lat: String,
        @Query("lon") lon: String,
        @Query("mob_no") mob_no: String,
        @Query("remark") remark: String,
        @Part("uploadedfile") file: RequestBody,
        @Part photo:MultipartBody.Part
    ): Call<String>
    @POST("track_status")
    fun track_status(
        @Query("c_id") c_id: String
    ): Call<String>

    /**
     * The header fixes the JSON content type, so the caller only has to supply the serialized
     * body.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("send_otp_through_mobile_number_only_webservice")
    // the request body carries a JSON object
    fun send_otp_through_mobile_number_only_webservice(@Body body: RequestBody?): Call<EmailOTPVerificationWebserviceResponseModel?>

    /**
     * Both values are sent as query parameters, and the reply is deserialized into LoginResponse.
     */
    @POST("CommanOtpMethod")
    fun getotp(
        @Query("MobileNumber") mobile_number: String,
        @Query("appName") appName: String
    ): Call<LoginResponse?>

}
