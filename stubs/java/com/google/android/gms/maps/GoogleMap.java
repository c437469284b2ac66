// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): keeps markers and camera, draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);

    GoogleMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * A null position passes here; Maps throws IllegalArgumentException for it.
     */
    public Marker addMarker(MarkerOptions options) {
        if (options.getIcon() != null
                && BitmapFactory.decodeResource(context.getResources(), options.getIcon().resourceId) == null) {
            throw new IllegalArgumentException("Marker icon is not a bitmap");
        }
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once; in Maps the camera animates there over time.
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Stand-in only: the markers now on the map. */
    public List<Marker> getMarkers() {
        return markers;
    }
}
