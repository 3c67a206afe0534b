/*
 * Holds the otp and tokenid fields that Gson parses from the OTP reply.
 */
package com.talvobex.coalminesurveillance

data class LoginResponse(val otp: String, val tokenid: String)
