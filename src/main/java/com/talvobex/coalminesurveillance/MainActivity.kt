/*
 * Home screen: each of five tiles starts another screen and then finishes this one. The mine map
 * tile and the Google map tile both open WebViewActivity, each with its own page passed in the
 * "url" extra. The complaint, track status and FAQ tiles open their own activities with no extras.
 * The logout menu item asks for confirmation, clears the "CMIS" preferences and returns to
 * LoginActivity. The "KP_MOBILE_NUMBER" preferences used by the login screen are left untouched.
 */
package com.talvobex.coalminesurveillance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        ll_mines_map.setOnClickListener {
            val intent = Intent(this@MainActivity, WebViewActivity::class.java)
            intent.putExtra("url", "https://ncog.gov.in/Coal_Mining/minemap.html")
            startActivity(intent)
            // Finishing here means the home screen is not left in the back stack behind the opened
            // page.
            finish()
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }

        ll_google_map.setOnClickListener {
            val intent = Intent(this@MainActivity, WebViewActivity::class.java)
            intent.putExtra("url", "https://ncog.gov.in/Coal_Mining/googlemap.html")
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }

        ll_complain.setOnClickListener {
            // Opens the complaint screen with no extras; the tiles below follow the same
            // start-then-finish pattern.
            val intent = Intent(this@MainActivity, complainActivityJava::class.java)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }

        ll_track_status.setOnClickListener {
            val intent = Intent(this@MainActivity, TrackStatusActivity::class.java)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
        ll_faq.setOnClickListener {
            val intent = Intent(this@MainActivity, FAQActivity::class.java)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item other than logout falls through to the default handling.
        return if (item.getItemId() == R.id.logout) {
            SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setContentText("Are you sure You want to Logout?")
                    .setTitleText("Logout")
                    .setCancelText("No")
                    .setConfirmText("Yes")
                    .showCancelButton(true)
                    .setConfirmClickListener { sDialog ->
                        sDialog.cancel()
                        val sharedpreferences = getSharedPreferences("CMIS", Context.MODE_PRIVATE)
                        // commit writes synchronously, so the preferences are cleared before
                        // LoginActivity starts.
                        sharedpreferences.edit().clear().commit()
                        val intent = Intent(this@MainActivity, LoginActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        finish()
                    }
                    .setCancelClickListener { sDialog -> sDialog.cancel() }
                    .show()
            // Returns true as soon as the dialog is shown; the choice is handled later in the two
            // listeners.
            true
        } else super.onOptionsItemSelected(item)
    }
}
