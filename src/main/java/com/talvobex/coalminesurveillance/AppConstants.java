package com.talvobex.coalminesurveillance;

public class AppConstants {

    /**
     * Request codes must stay distinct so each permission or settings result can be matched to its
     * request.
     */
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;
    public static final int CAMERA_REQUEST = 1002;
    public static final int CAPTURE_IMAGE_REQUEST = 1003;

    /** Base URLs of the OTP and complaint services; a run or test may point them elsewhere. */
    public static String OTP_BASE_URL = "https://api4.ncog.gov.in/SBA_Mobile_App_Webservice/";
    public static String COMPLAINT_BASE_URL = "https://coalmine.example/Coal_Mine_mob_data/";

}
