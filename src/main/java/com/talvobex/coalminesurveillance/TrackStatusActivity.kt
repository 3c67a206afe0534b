/*
 * Lets a user look up a complaint by its number and shows the status and remarks that the server
 * returns. The search button checks the input, then track_status shows a progress dialog, builds a
 * Retrofit client with a scalars converter so the reply arrives as a plain String, and sends the
 * request asynchronously. The callbacks close the dialog and then fill the results panel from the
 * comma-separated reply, hide the panel, or show a toast when the request fails. Back navigation
 * opens a new MainActivity instead of returning through the stack.
 */
package com.talvobex.coalminesurveillance

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_track_status.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class TrackStatusActivity : AppCompatActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_status)

        btn_search.setOnClickListener {
            // Only an empty field is rejected, so any other text, even spaces, is sent as the
            // complaint number.
            if (edt_complain_no.text!!.isEmpty()) {
                Snackbar.make(
                    sv_track_status, "Please Enter Valid Complain Number...",
                    Snackbar.LENGTH_SHORT
                ).show()
            } else {
                track_status(edt_complain_no.text.toString())
            }
        }
    }

    /**
     * Starts a new MainActivity and finishes this one, so back always lands on the main screen;
     * the transition is set after finish.
     */
    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
    }

    // Call API To get Status of Complain
    @SuppressLint("SetTextI18n")
    fun track_status(c_id: String) {
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.titleText = "Searching..."
        // The user can dismiss the spinner, but the request keeps running and its callbacks still
        // update the views.
        pDialog.setCancelable(true)
        pDialog.show()
        try {
            val retrofit = Retrofit.Builder()
                .baseUrl(AppConstants.COMPLAINT_BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
            val call = retrofit.create(APIInterface::class.java).track_status(c_id)

            // Call API and Get its Response.
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    pDialog.dismissWithAnimation()
                    // For non-2xx responses Retrofit leaves body null and puts the payload in
                    // errorBody, so those responses hide the results panel.
                    if (response.body() != null) {
                        ll_results.visibility = RelativeLayout.VISIBLE
                        // For the reply "Yes,Fine imposed", "Yes" goes to the status view and
                        // "Fine imposed" goes to the remarks view; fields after the second one are
                        // ignored.
                        val illegal_found = response.body()!!.split(",")[0]
                        val action_taken = response.body()!!.split(",")[1]

                        // The server sends the literal text null for a missing field, and a
                        // readable placeholder is shown instead.
                        if (illegal_found == "null") {
                            tv_illegal_found.text = "Status not available"
                        } else {
                            tv_illegal_found.text = illegal_found
                        }

                        if (action_taken == "null") {
                            tv_action_taken.text = "Remarks not available"
                        } else {
                            tv_action_taken.text = action_taken
                        }
                    } else {
                        ll_results.visibility = RelativeLayout.GONE

                    }

                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    pDialog.dismissWithAnimation()
                    Toast.makeText(
                        this@TrackStatusActivity,
                        "There is something problem.\nPlease try again later",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e("onFailure: ", t.message.toString())
                }

            })
        } catch (e: java.lang.Exception) {
            pDialog.dismiss()
            e.printStackTrace()
        }

    }
}
