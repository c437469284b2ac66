// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private float anchorU;
    private float anchorV;

    /**
     * Maps has no such public constructor.
     */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
        setAnchor(options.getAnchorU(), options.getAnchorV());
    }

    public LatLng getPosition() {
        return position;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }
}
