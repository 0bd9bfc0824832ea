package com.student.ischool.map;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder: every Geocoder answers with the address the test gives (Robolectric's own shadow keeps
 * the answer per instance, and the location stand-in makes its own instance).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(addresses);
	}
}
