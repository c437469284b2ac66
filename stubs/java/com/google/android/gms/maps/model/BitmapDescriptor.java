// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): names a bitmap resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** Stand-in only: the drawable the map decodes. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
