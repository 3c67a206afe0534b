/*
 * Provides helpers for taking photos: checking permissions, creating a timestamped JPEG path in a
 * Pictures subfolder, turning that file into a FileProvider content URI, decoding downsampled
 * bitmaps, and asking the media scanner to index a saved file. The File from getOutputMediaFile is
 * the input getOutputMediaFileUri expects, and getOutputMediaFileUri throws if it receives null.
 */
package com.talvobex.coalminesurveillance

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraUtils {

    val GALLERY_DIRECTORY_NAME="MSS"
    /**
     * This is the only type getOutputMediaFile accepts; any other value makes it return null.
     */
    val MEDIA_TYPE_IMAGE=111
    val IMAGE_EXTENSION="JPEG"
    companion object {
        fun checkPermissions(context: Context?): Boolean {
            if (context == null) {
                // A null context throws here instead of reporting the permissions as missing.
                throw  NullPointerException()
            }
            // Returns true only when camera, external storage write and audio recording are all
            // granted; if any one is missing, the result is false.
            return !(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        }
    }

    fun refreshGallery(context: Context?, filePath: String) {
        MediaScannerConnection.scanFile(
            context, arrayOf(filePath), null
        ) { _, _ ->
            // nothing to do after scanning
        }
    }

    fun optimizeBitmap(sampleSize: Int, filePath: String?): Bitmap? {
        val options=BitmapFactory.Options()
        // Each dimension is divided by this factor, so a value of 4 decodes a 4000x3000 image as
        // 1000x750; values below 1 are treated as 1.
        options.inSampleSize=sampleSize
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(filePath,options)
    }

    fun isDeviceSupportCamera(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    fun openSettings(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package name is written out here, whereas getOutputMediaFileUri reads it from the
        // context.
        val uri = Uri.fromParts("package", "com.talvobex.coalminesurveillance", null)
        intent.data = uri
        // This flag lets the settings screen be started from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun getOutputMediaFileUri(context: Context, file: File?): Uri {
        // The authority must match a provider declared as packageName plus .provider, and the file
        // must lie under one of its configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            file ?: throw  NullPointerException()
        )
    }

    /*
* returning image file
*/
    fun getOutputMediaFile(type: Int): File? {
        // External sdcard location
        val mediaStorageDir=File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), GALLERY_DIRECTORY_NAME
        )
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the directory cannot be created, the failure is logged and null is returned, so
            // callers must handle a missing file.
            if (!mediaStorageDir.mkdirs()) {
                Log.e(GALLERY_DIRECTORY_NAME, "Oops! Failed create "
                        + GALLERY_DIRECTORY_NAME + " directory")
                return null
            }
        }
        // Create a media file name
        val timeStamp=SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()
        ).format(Date())
        // Names follow IMG_yyyyMMdd_HHmmss.JPEG with one-second resolution, so two calls within
        // the same second produce the same path.
        val mediaFile = if (type==MEDIA_TYPE_IMAGE) {
            File(
                mediaStorageDir.path + File.separator
                        + "IMG_" + timeStamp + "." + IMAGE_EXTENSION
            )
        }
        else {
            // This branch is reached only after the directory may already have been created.
            return null
        }

        return mediaFile
    }
}
