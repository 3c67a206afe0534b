/*
 * Drives the app's screens with Robolectric, by clicks and typing, against a StandInServer started
 * for each test. It covers OTP login, home tiles, logout, the map and FAQ screens, tracking, and
 * filing a complaint. startServer gives every test a fresh server on a free port and an empty data
 * file, and points both AppConstants base URLs at it before any screen starts. Server replies come
 * back on the main looper, so tests wait with await, which idles it, and started consumes each
 * started intent it reads.
 */
package com.talvobex.coalminesurveillance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The jobs of shared/JOBS.md, driven as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static Path storage;
    private StandInServer server;
    /**
     * The data file doesn't exist until a complaint is stored or a test writes it, which
     * missingRemarkIsToldAndNotSent relies on.
     */
    private Path data;
    /**
     * The JPEG bytes written for the capture, compared later with the file the server saved.
     */
    private byte[] photo;

    @Before
    public void startServer() throws Exception {
        // A new temp directory per test makes complaint numbering start at 1 each time.
        data = Files.createTempDirectory("standin").resolve("complaints.properties");
        // Port 0 lets the system pick a free port, read back on the next line to build the base
        // address.
        server = new StandInServer(0, data);
        String base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        // Assigned before any activity starts; submit reads COMPLAINT_BASE_URL each time it builds
        // Retrofit.
        AppConstants.OTP_BASE_URL = base + "/SBA_Mobile_App_Webservice/";
        AppConstants.COMPLAINT_BASE_URL = base + "/Coal_Mine_mob_data/";
    }

    @After
    public void stopServer() {
        server.http.stop(0);
    }

    /** Runs the main looper, where Retrofit posts its callbacks, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds. If time runs out, await returns without
        // failing, and the assertion that follows reports it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the listeners
        // set in onCreate are in place before any click.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View root, int id) {
        // Idling first lets posted UI work finish before the lookup; an absent view gives null
        // rather than an exception.
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The launcher activity that the manifest declares, with the number typed and Get OTP tapped. */
    private static Activity askForOtp(String number) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity login = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.edt_mobile));
        type(login, R.id.edt_mobile, number);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void logsInWithTheOtpThatTheServerSent() throws Exception {
        Activity login = askForOtp("9876543210");
        // peek leaves the intent queued so getNextStartedActivity below can take it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The OTP is read from what the server received, so the test doesn't depend on how the app
        // generates it.
        String otp = server.lastOtp("9876543210");
        assertEquals(VerifyOTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile_number"));
        assertEquals(otp, next.getStringExtra("otp_generated"));

        Activity verify = start(VerifyOTPActivity.class, next);
        // For 9876543210 the message shows +91, eight X and the last two digits, 10.
        assertEquals("Please Enter OTP Sent on Your Mobile Number +91XXXXXXXX10", text(verify, R.id.otp_message));
        // A wrong code is the right one plus one, kept to four digits: 1234 becomes 1235, and 9999
        // wraps to 0000.
        type(verify, R.id.otp_view, String.format("%04d", (Integer.parseInt(otp) + 1) % 10000));
        verify.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals("OTP Incorrect!!! Please try again...", text(verify, R.id.snackbar_text));
        assertNull(started(verify));
        // A wrong code must leave isLogin absent, not merely false.
        assertFalse(prefs("CMIS").contains("isLogin"));

        type(verify, R.id.otp_view, otp);
        verify.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals(MainActivity.class.getName(), started(verify));
        assertTrue(prefs("CMIS").getBoolean("isLogin", false));
        assertEquals("9876543210", prefs("CMIS").getString("mobileNumber", null));
        // The next start fills in the number, and keeps it when the screen turns.
        assertEquals("9876543210", text(Robolectric.buildActivity(LoginActivity.class).setup().recreate().get(), R.id.edt_mobile));
    }

    @Test
    public void shortNumberIsRefusedAndNotSent() throws Exception {
        Activity login = askForOtp("987654321");
        assertEquals("Please Enter Valid Mobile Number...", text(login, R.id.snackbar_text));
        // The pause gives any request time to reach the server before it is asked whether it saw
        // this number.
        Thread.sleep(200);
        assertNull(server.lastOtp("987654321"));
        assertNull(started(login));
    }

    @Test
    public void unreachableServerShowsToast() throws Exception {
        // Stopping the server before the click makes the request fail to connect, which the app
        // reports with the generic failure toast.
        server.http.stop(0);
        Activity login = askForOtp("9876543210");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There is something problem.\nPlease try again later", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
    }

    @Test
    public void resendAndBackReturnToLogin() {
        Intent intent = new Intent().putExtra("mobile_number", "9876543210").putExtra("otp_generated", "1234");
        Activity verify = start(VerifyOTPActivity.class, intent);
        verify.findViewById(R.id.txt_resend_sms).performClick();
        assertEquals(LoginActivity.class.getName(), started(verify));
        verify = start(VerifyOTPActivity.class, intent);
        verify.onBackPressed();
        assertEquals(LoginActivity.class.getName(), started(verify));
    }

    @Test
    public void tilesOpenTheirScreens() {
        // tiles, screens and urls are parallel arrays, index i describing one tile. A null url
        // means the intent must carry no url extra.
        int[] tiles = {R.id.ll_mines_map, R.id.ll_google_map, R.id.ll_complain, R.id.ll_track_status, R.id.ll_faq};
        Class<?>[] screens = {WebViewActivity.class, WebViewActivity.class, complainActivityJava.class,
                TrackStatusActivity.class, FAQActivity.class};
        String[] urls = {"https://ncog.gov.in/Coal_Mining/minemap.html",
                "https://ncog.gov.in/Coal_Mining/googlemap.html", null, null, null};
        for (int i = 0; i < tiles.length; i++) {
            // A new home screen per tile, so each check sees only the intent from that tile's
            // click.
            Activity home = start(MainActivity.class, null);
            home.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra("url"));
        }
    }

    @Test
    public void logoutAsksAndOnlyYesLogsOut() {
        // commit() writes at once, so the home screen sees isLogin when it starts.
        prefs("CMIS").edit().putBoolean("isLogin", true).commit();
        Activity home = start(MainActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(prefs("CMIS").getBoolean("isLogin", false));
        assertNull(started(home));

        shadowOf(home).clickMenuItem(R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirm must remove the key itself, as contains checks, and open the login screen.
        assertFalse(prefs("CMIS").contains("isLogin"));
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    @Test
    public void mapAndFaqShowTheirContentAndGoBackHome() {
        String url = "https://ncog.gov.in/Coal_Mining/minemap.html";
        Activity map = start(WebViewActivity.class, new Intent().putExtra("url", url));
        WebView webView = map.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        map.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(map));

        Activity faq = start(FAQActivity.class, null);
        TextView first = (TextView) ((ViewGroup) faq.findViewById(R.id.faq_list)).getChildAt(0);
        assertEquals(faq.getString(R.string.faq_login_q), first.getText().toString());
        faq.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(faq));
    }

    /**
     * Starts a fresh track screen, types the number and taps search; results arrive later, through
     * the main looper.
     */
    private static Activity track(String number) {
        Activity track = start(TrackStatusActivity.class, null);
        type(track, R.id.edt_complain_no, number);
        track.findViewById(R.id.btn_search).performClick();
        return track;
    }

    @Test
    public void trackShowsWhatTheServerStored() throws Exception {
        // Complaint 1 is decided. Complaint 2 holds the text "null" the server writes for
        // undecided fields, so its reply is "null,null" and the screen shows the not-available
        // messages.
        Files.write(data, ("1.lat=23.7\n1.illegal_found=Yes\n1.action_taken=Site sealed\n"
                + "2.lat=23.8\n2.illegal_found=null\n2.action_taken=null\n").getBytes());
        Activity decided = track("1");
        await(() -> text(decided, R.id.tv_action_taken).equals("Site sealed"));
        assertEquals("Yes", text(decided, R.id.tv_illegal_found));
        assertEquals(View.VISIBLE, decided.findViewById(R.id.ll_results).getVisibility());

        Activity undecided = track("2");
        await(() -> !text(undecided, R.id.tv_illegal_found).isEmpty());
        assertEquals("Status not available", text(undecided, R.id.tv_illegal_found));
        assertEquals("Remarks not available", text(undecided, R.id.tv_action_taken));

        // Number 3 isn't stored, so the server answers 404. The test waits until the latest dialog
        // stops showing and expects the results to stay hidden.
        Activity unknown = track("3");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, unknown.findViewById(R.id.ll_results).getVisibility());
    }

    @Test
    public void emptyComplaintNumberIsToldAndNotSent() {
        Activity empty = track("");
        // An empty number is refused before any request, so no dialog is ever shown.
        assertEquals("Please Enter Valid Complain Number...", text(empty, R.id.snackbar_text));
        assertNull(ShadowDialog.getLatestDialog());
        empty.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(empty));
    }

    /** The complaint screen after a GPS fix and a photo from the camera, whose bytes it keeps in photo. */
    private Activity complaintWithPhotoAndLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions, the camera feature and an enabled GPS provider lets
        // getLocation and takePhoto take their direct branches with no dialog or settings screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // As on a device, the Pictures folder lies in external storage, where FileProvider looks; one folder
        // for all tests, as FileProvider keeps the roots it found.
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        prefs("CMIS").edit().putString("mobileNumber", "9876543210").commit();
        Activity complaint = start(complainActivityJava.class, null);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.75);
        fix.setLongitude(86.42);
        // The simulated fix reaches onLocationChanged; await waits until the latitude text shows
        // 23.75.
        shadowOf(locationManager).simulateLocation(fix);
        await(() -> text(complaint, R.id.tv_lat).contains("23.75"));

        complaint.findViewById(R.id.btn_capture).performClick();
        // The camera intent is only recorded, not run; the test acts as the camera by writing the
        // JPEG to the URI in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult capture = shadowOf(complaint).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 black RGB image gives small but real JPEG bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        photo = jpeg.toByteArray();
        try (OutputStream out = app.getContentResolver().openOutputStream(
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // RESULT_OK lets onActivityResult make the captured file the complaint's photo.
        shadowOf(complaint).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return complaint;
    }

    @Test
    public void filedComplaintReachesTheServerAndCanBeTracked() throws Exception {
        Activity complaint = complaintWithPhotoAndLocation();
        type(complaint, R.id.edt_remark, "Trucks loading coal at night");
        complaint.findViewById(R.id.btn_submit).performClick();
        // The progress dialog is noted first. The wait ends when a later dialog replaces it, which
        // is the success dialog when the upload worked.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != progress);
        // Number 1, since each test starts with an empty data file.
        assertEquals("Your complaint number is 1",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text));

        Properties stored = new Properties();
        try (Reader reader = Files.newBufferedReader(data)) {
            stored.load(reader);
        }
        assertEquals("23.75", stored.getProperty("1.lat"));
        assertEquals("86.42", stored.getProperty("1.lon"));
        assertEquals("9876543210", stored.getProperty("1.mob_no"));
        assertEquals("Trucks loading coal at night", stored.getProperty("1.remark"));
        // The server saves the photo beside the data file as complaints.properties-1.jpg, with
        // exactly the bytes the camera wrote.
        assertArrayEquals(photo, Files.readAllBytes(data.resolveSibling("complaints.properties-1.jpg")));

        Activity tracked = track("1");
        // A new complaint is undecided, so tracking it shows the not-available messages.
        await(() -> !text(tracked, R.id.tv_illegal_found).isEmpty());
        assertEquals("Status not available", text(tracked, R.id.tv_illegal_found));
    }

    @Test
    public void missingRemarkIsToldAndNotSent() throws Exception {
        Activity complaint = complaintWithPhotoAndLocation();
        complaint.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter a remark", text(complaint, R.id.snackbar_text));
        // The data file never being created shows no complaint reached the server.
        assertFalse(Files.exists(data));
    }
}
