/*
 * Checks the one-time code the user types against the code passed in the launching intent. On a
 * match, it saves the login in the CMIS shared preferences and opens MainActivity. The intent must
 * carry mobile_number, because the prompt reads its last two digits. Resend and back both return
 * to LoginActivity.
 */
package com.talvobex.coalminesurveillance

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_verify_o_t_p.*

class VerifyOTPActivity : AppCompatActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_o_t_p)

        val mobileNumber = intent.getStringExtra("mobile_number")
        val otpGenerated = intent.getStringExtra("otp_generated")
        btn_verify_otp.setOnClickListener {
            if (otp_view.otp == otpGenerated) {

                // If otp Entered Correctly
                val sharedPreferences =
                    getSharedPreferences("CMIS", Context.MODE_PRIVATE)
                val sharedPreferencesEditor = sharedPreferences.edit()
                // These two keys hold the session: the verified number and a flag showing that
                // login succeeded.
                sharedPreferencesEditor.putString("mobileNumber", mobileNumber)
                sharedPreferencesEditor.putBoolean("isLogin", true)
                sharedPreferencesEditor.apply()
                sharedPreferencesEditor.commit()

                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                finish()
            } else {
                // If otp Entered Incorrectly
                Snackbar.make(
                    scrollView_otp, "OTP Incorrect!!! Please try again...",
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
        // Masks all but the last two digits: for 9876543210 the prompt ends in +91XXXXXXXX10.
        otp_message.text =
            "Please Enter OTP Sent on Your Mobile Number +91XXXXXXXX" + mobileNumber!!.substring(
                mobileNumber.length - 2
            )
        // Resend returns to LoginActivity and finishes this screen, which drops the code it was
        // given.
        txt_resend_sms.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }
    }

    override fun onBackPressed() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
    }
}
