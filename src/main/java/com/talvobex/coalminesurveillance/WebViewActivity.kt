/*
 * Loads the page named by the "url" extra into a WebView. On back it opens MainActivity and
 * finishes with a slide animation.
 */
package com.talvobex.coalminesurveillance

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // The map pages are scripts; links stay inside this WebView.
        web_view.settings.javaScriptEnabled = true
        web_view.webViewClient = WebViewClient()
        // The !! turns a start without a "url" extra into a NullPointerException before any page
        // loads.
        web_view.loadUrl(intent.getStringExtra("url")!!)
    }

    // Back never steps through the WebView's page history; it always leaves for MainActivity.
    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
    }
}
