package com.talvobex.coalminesurveillance;

public class AppConstants {

    /**
     * Request codes must stay distinct so each permission or settings result can be matched to its
     * request.
     */
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;

}
