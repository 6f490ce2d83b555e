// Stand-in for Google Places' PlacePicker (play-services-places), which is not served.
// Google's place picker screen can't be had: IntentBuilder gives an ACTION_PICK intent for a
// "geo:" place, which the code starts for a result. Whatever answers it returns the picked place
// as extras of the result intent (EXTRA_ID, EXTRA_NAME, EXTRA_ADDRESS, EXTRA_LATITUDE,
// EXTRA_LONGITUDE), and getPlace reads them back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static final String EXTRA_ID = "place_id";
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_ADDRESS = "place_address";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";

    private PlacePicker() {
    }

    /** The place in a picker's result, or null when there is no result. */
    public static Place getPlace(Intent data, Context context) {
        if (data == null) return null;
        LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place(extra(data, EXTRA_ID), extra(data, EXTRA_NAME), extra(data, EXTRA_ADDRESS), latLng);
    }

    private static String extra(Intent data, String key) {
        String value = data.getStringExtra(key);
        return value != null ? value : "";
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        /** Declares the two exceptions of the real picker; this stand-in throws neither. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(Intent.ACTION_PICK, Uri.parse("geo:0,0"));
        }
    }
}
