/*
 * Files a complaint about a site: it gathers a GPS fix and a camera photo, then uploads them with
 * a typed remark and the stored mobile number. onCreate wires the capture and submit buttons and
 * calls getLocation, which asks in turn for the location permission, for GPS to be switched on,
 * and then for updates. onRequestPermissionsResult and onActivityResult retry whichever step was
 * blocked. A capture writes into requestedFile, which becomes photo only on RESULT_OK, and submit
 * sends nothing until photo, lat and a remark are all present.
 */
package com.talvobex.coalminesurveillance;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class complainActivityJava extends AppCompatActivity implements LocationListener {

    private final CameraUtils cameraUtils = new CameraUtils();
    private LocationManager locationManager;
    private ImageView ivPhoto;
    private TextView tvLat, tvLon;
    private EditText edtRemark;
    /**
     * requestedFile is where the camera app is told to write. photo takes its value only after a
     * successful capture, so a cancelled capture keeps any earlier photo.
     */
    private File requestedFile, photo;
    /**
     * Both stay null until the first onLocationChanged, and submit treats a null lat as no fix
     * yet.
     */
    private String lat, lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        ivPhoto = findViewById(R.id.iv_photo);
        tvLat = findViewById(R.id.tv_lat);
        tvLon = findViewById(R.id.tv_lon);
        edtRemark = findViewById(R.id.edt_remark);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        findViewById(R.id.btn_capture).setOnClickListener(v -> takePhoto());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        getLocation();
    }

    /**
     * Checks the camera hardware first, then permissions. A missing permission sends the flow to
     * onRequestPermissionsResult under CAMERA_REQUEST, which captures if checkPermissions then
     * passes.
     */
    private void takePhoto() {
        if (!cameraUtils.isDeviceSupportCamera(this)) {
            Toast.makeText(this, "Sorry! Your device doesn't support camera", Toast.LENGTH_SHORT).show();
        } else if (CameraUtils.Companion.checkPermissions(this)) {
            captureImage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    AppConstants.CAMERA_REQUEST);
        }
    }

    private void captureImage() {
        requestedFile = cameraUtils.getOutputMediaFile(cameraUtils.getMEDIA_TYPE_IMAGE());
        if (requestedFile == null) {
            Toast.makeText(this, "Could not create the photo file", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full image to this URI, and onActivityResult
        // then reads it through requestedFile rather than from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUtils.getOutputMediaFileUri(this, requestedFile));
        startActivityForResult(intent, AppConstants.CAPTURE_IMAGE_REQUEST);
    }

    /**
     * Each branch clears one prerequisite and ends in a callback that calls getLocation again, so
     * updates start only with the permission granted and GPS on.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    AppConstants.LOCATION_REQUEST);
        } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppConstants.GPS_REQUEST);
        } else {
            // Minimum time 0 and distance 0 ask for every fix the provider delivers; the listener
            // stays registered until onDestroy.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result retries. A refused location permission ends here with no
        // further request, and lat stays null.
        if (requestCode == AppConstants.LOCATION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else if (requestCode == AppConstants.CAMERA_REQUEST) {
            // checkPermissions is asked again rather than grantResults, as three permissions were
            // requested. When the rationale can still be shown, nothing happens until capture is
            // tapped again.
            if (CameraUtils.Companion.checkPermissions(this)) {
                captureImage();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Refused for good: only the app's settings can grant them now.
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Permissions required")
                        .setContentText("Allow camera, storage and audio in Settings to take a photo.")
                        .setConfirmText("Settings")
                        .setConfirmClickListener(d -> {
                            d.dismiss();
                            cameraUtils.openSettings(this);
                        })
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If GPS is still off after the settings screen, nothing is retried and location stays
        // unrequested until the activity is created again.
        if (requestCode == AppConstants.GPS_REQUEST && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getLocation();
        } else if (requestCode == AppConstants.CAPTURE_IMAGE_REQUEST && resultCode == RESULT_OK) {
            photo = requestedFile;
            cameraUtils.refreshGallery(this, photo.getAbsolutePath());
            // The preview is a reduced bitmap from optimizeBitmap; the upload sends the file at
            // photo itself, not this bitmap.
            ivPhoto.setImageBitmap(cameraUtils.optimizeBitmap(8, photo.getAbsolutePath()));
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // String.valueOf keeps the double's own text, for example 23.75 becomes "23.75", and
        // submit sends these strings unchanged.
        lat = String.valueOf(location.getLatitude());
        lon = String.valueOf(location.getLongitude());
        tvLat.setText("Latitude: " + lat);
        tvLon.setText("Longitude: " + lon);
    }

    // Abstract in LocationListener before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    /**
     * Only the first missing item is reported, in the order photo, location, remark. A remark of
     * only spaces trims to empty, so it counts as missing and nothing is sent.
     */
    private void submit() {
        String remark = edtRemark.getText().toString().trim();
        String missing = photo == null ? "Please take a photo of the site"
                : lat == null ? "Please wait for your location"
                : remark.isEmpty() ? "Please enter a remark" : null;
        if (missing != null) {
            Snackbar.make(findViewById(R.id.sv_complain), missing, Snackbar.LENGTH_SHORT).show();
            return;
        }
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Uploading...");
        pDialog.setCancelable(false);
        pDialog.show();
        String mobNo = getSharedPreferences("CMIS", MODE_PRIVATE).getString("mobileNumber", "");
        // A new Retrofit is built on each submit, reading COMPLAINT_BASE_URL at that moment. The
        // scalars converter hands the reply over as a plain String, the complaint number.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.COMPLAINT_BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        retrofit.create(APIInterface.class)
                .illegal_coal_mine(lat, lon, mobNo, remark, RequestBody.create(MediaType.parse("image/jpeg"), photo))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        // Retrofit gives a null body for non-success HTTP codes such as 404, so
                        // those take the same path as network errors.
                        if (response.body() == null) {
                            onFailure(call, new Exception("HTTP " + response.code()));
                            return;
                        }
                        pDialog.dismissWithAnimation();
                        new SweetAlertDialog(complainActivityJava.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Complaint Registered")
                                .setContentText("Your complaint number is " + response.body())
                                .setConfirmClickListener(d -> {
                                    d.dismiss();
                                    onBackPressed();
                                })
                                .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        pDialog.dismissWithAnimation();
                        Toast.makeText(complainActivityJava.this, "There is something problem.\nPlease try again later", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onDestroy() {
        // Ends the updates requested in getLocation so no fix reaches this activity after it is
        // destroyed.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
