/*
 * Shows the FAQ layout. On back it opens MainActivity anew instead of using the default back
 * behaviour, then finishes this screen with a slide animation.
 */
package com.talvobex.coalminesurveillance

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class FAQActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
    }

    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
    }
}
