/*
 * Holds the parsed JSON reply of the email OTP verification service: an envelope whose single
 * "response" member carries a status, message, OTP message, numeric database error code and a list
 * of result entries. Gson maps each JSON key to the field named in its @SerializedName, and
 * callers read the values through the getters after parsing.
 */
package com.talvobex.coalminesurveillance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EmailOTPVerificationWebserviceResponseModel {

    /**
     * The envelope's only mapped key; this stays null if the reply has no "response" member.
     */
    @Expose
    @SerializedName("response")
    ResponseModel response;

    public ResponseModel getResponse() {
        return response;
    }

    public void setResponse(ResponseModel response) {
        this.response = response;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing envelope object.
     */
    public class ResponseModel{

        @Expose
        @SerializedName("otp_message")
        String otp_message;

        /**
         * Being an int, this reads 0 when the key is absent, which looks the same as an explicit
         * 0.
         */
        @Expose
        @SerializedName("DB_error_code")
        int DB_error_code;

        /**
         * Null rather than empty when the key is absent, so check it before iterating.
         */
        @Expose
        @SerializedName("data_result")
        ArrayList<DataResultModel> data_result;

        @Expose
        @SerializedName("message")
        String message;

        @Expose
        @SerializedName("status")
        String status;

        public String getOtp_message() {
            return otp_message;
        }

        public void setOtp_message(String otp_message) {
            this.otp_message = otp_message;
        }

        public int getDB_error_code() {
            return DB_error_code;
        }

        public void setDB_error_code(int DB_error_code) {
            this.DB_error_code = DB_error_code;
        }

        public ArrayList<DataResultModel> getData_result() {
            return data_result;
        }

        public void setData_result(ArrayList<DataResultModel> data_result) {
            this.data_result = data_result;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Entries reuse the same key names as the enclosing response but are mapped separately for
         * each list element.
         */
        public class DataResultModel{

            @Expose
            @SerializedName("otp_message")
            private String otp_message;

            @Expose
            @SerializedName("message")
            private String message;

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getOtp_message() {
                return otp_message;
            }

            public void setOtp_message(String otp_message) {
                this.otp_message = otp_message;
            }
        }
    }
}
