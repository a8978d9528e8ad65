package com.vivo.weather.provider;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder as a test feeds it: every Geocoder the app builds answers with the
 * addresses given to feed() (Robolectric's own shadow can only be fed per instance).
 */
@Implements(Geocoder.class)
public class FedGeocoder {
    /**
     * Static, so every Geocoder instance the app creates shares one list. reset() empties it
     * between tests.
     */
    private static final List<Address> addresses = new ArrayList<>();

    /**
     * Replaces anything fed before, so exactly one address is held after each call.
     */
    public static void feed(Address address) {
        addresses.clear();
        addresses.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy of at most maxResults entries. For example, maxResults 5 with one fed
        // address gives a list of one, and nothing fed gives an empty list.
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Resetter
    public static void reset() {
        addresses.clear();
    }
}
