/*
 * Runs the login screen: it prefills the last mobile number that got an OTP reply and sends a
 * 10-character number with a 4-digit code made on the device to an OTP web service. It then opens
 * VerifyOTPActivity with the number and code. A button click checks the length, then calls
 * send_otp_through_mobile_number_only_webservice, which builds a JSON body and enqueues a Retrofit
 * call. On a non-null reply it saves the number, starts the next screen and finishes. getOTP is a
 * second route in which the server supplies the code through LoginResponse. OTPVal is set once per
 * instance, so repeated taps resend the same code.
 */
package com.talvobex.coalminesurveillance

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import java.security.SecureRandom
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginActivity : AppCompatActivity() {
    var rnd: SecureRandom = SecureRandom()
    /**
     * nextInt(10000) gives 0..9999, and %04d pads it to four digits, so 42 becomes "0042". The
     * value is fixed when the activity is constructed, and a recreated activity draws a new one.
     */
    val OTPVal = String.format("%04d", rnd.nextInt(10000))
    var appName = "Khanan Prahari"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        try {
            val sharedpreferences: SharedPreferences = getSharedPreferences("KP_MOBILE_NUMBER", Context.MODE_PRIVATE)
            // The default "" leaves the field empty on first use; the empty catch also leaves it
            // unchanged if reading fails.
            edt_mobile.setText(sharedpreferences.getString("mobileNumber", ""))
        }catch (e:Exception){}
        btn_login.setOnClickListener {
            // Only the character count is checked here, so 9 or 11 characters get the snackbar and
            // exactly 10 go on.
            if (edt_mobile.text.length != 10){
                val snackbar = Snackbar.make(scrollView, "Please Enter Valid Mobile Number...", Snackbar.LENGTH_SHORT)
                snackbar.show()
            }else{
                 send_otp_through_mobile_number_only_webservice(edt_mobile.text.toString(), OTPVal, appName)
            }

        }

        edt_mobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Hides the keyboard as soon as the tenth character is typed; if nothing has
                // focus, a null token is passed.
                if (s.length == 10) {
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                }
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
    }


    /**
     * Asks the server to make the code and forwards the otp field of the reply; tokenid is not
     * read.
     */
    fun getOTP(mobile_no: String) {
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.setTitleText("Loading")
        // The progress dialog can be dismissed by the user while the request runs, and the
        // callbacks still fire afterwards.
        pDialog.setCancelable(true)
        pDialog.show()
        try {
            val gson = GsonBuilder()
                    .setLenient()
                    .create()
            val retrofit = Retrofit.Builder().baseUrl("https://nhrr.ncog.gov.in/CommanOtpMethod_mob_data/").
            addConverterFactory(GsonConverterFactory.create(gson)).build()
            val retrofitAPI = retrofit.create(APIInterface::class.java)
            val call = retrofitAPI.getotp(mobile_no,"Khanan Prahari")
            call.enqueue(object : Callback<LoginResponse?> {
                override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                    pDialog.dismiss()
                    // Retrofit gives a null body for an error status or an empty reply, and that
                    // case shows the toast and stays on this screen.
                    if (response.body() != null) {
                        val intent = Intent(this@LoginActivity, VerifyOTPActivity::class.java)
                        intent.putExtra("mobile_number", mobile_no)
                        intent.putExtra("otp_generated", response.body()!!.otp)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                        // Finishing removes the login screen from the back stack once the verify
                        // screen is open.
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, "There is something problem.\nPlease try again later", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@LoginActivity, "There is something problem.\nPlease try again later", Toast.LENGTH_SHORT).show()
                    Log.e("onFailure: ", t.message.toString())
                }
            })
        } catch (e: Exception) {
            pDialog.dismiss()
            e.printStackTrace()
        }
    }

    /**
     * Posts the number, the code to send (passed in as otp_message) and the app name as one JSON
     * object.
     */
    fun send_otp_through_mobile_number_only_webservice(mobile_number:String,otp_message:String,app_name:String) {
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.setTitleText("Loading")
        pDialog.setCancelable(true)
        pDialog.show()
        try {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("mobile_number", mobile_number)
                jsonObject.put("otp_message", otp_message)
                jsonObject.put("app_name", app_name)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var body: RequestBody? = null
            try {
                // Serialising the object and parsing it back yields the same JSON text that goes
                // into the request body.
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        JSONObject(jsonObject.toString()).toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val gson = GsonBuilder()
                    .setLenient()
                    .create()
            val retrofit = Retrofit.Builder().baseUrl(AppConstants.OTP_BASE_URL).
            addConverterFactory(GsonConverterFactory.create(gson)).build()
            val retrofitAPI = retrofit.create(APIInterface::class.java)
            val call = retrofitAPI.send_otp_through_mobile_number_only_webservice(body)
            call.enqueue(object : Callback<EmailOTPVerificationWebserviceResponseModel?> {
                override fun onResponse(call: Call<EmailOTPVerificationWebserviceResponseModel?>, response: Response<EmailOTPVerificationWebserviceResponseModel?>) {
                    pDialog.dismiss()
                    // Any non-null parsed body counts as success, and its fields are not
                    // inspected.
                    if (response.body() != null) {
                        val intent = Intent(this@LoginActivity, VerifyOTPActivity::class.java)
                        intent.putExtra("mobile_number", mobile_number)
                        // Forwards this instance's own OTPVal rather than anything from the reply.
                        intent.putExtra("otp_generated", OTPVal)
                        startActivity(intent)
                        // The number is stored only after a successful reply, so onCreate prefills
                        // the last number that got through.
                        val sharedpreferences: SharedPreferences = getSharedPreferences("KP_MOBILE_NUMBER", Context.MODE_PRIVATE)
                        val editor: SharedPreferences.Editor = sharedpreferences.edit()
                        editor.putString("mobileNumber", mobile_number)
                        editor.apply()
                        editor.commit()

                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, "There is something problem.\nPlease try again later", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<EmailOTPVerificationWebserviceResponseModel?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@LoginActivity, "There is something problem.\nPlease try again later", Toast.LENGTH_SHORT).show()
                    Log.e("onFailure: ", t.message.toString())
                }
            })
        } catch (e: Exception) {
            pDialog.dismiss()
            e.printStackTrace()
        }
    }
}
