package otpview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the OTP entry view that the app's layout names otp_view (no served library has a
 * view with getOtp()): a plain text field whose getOtp() returns what was typed.
 */
public class OtpView extends AppCompatEditText {

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getOtp() {
        return String.valueOf(getText());
    }
}
