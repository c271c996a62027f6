// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: where a camera move goes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    /** The new centre, or null when the move keeps the centre. */
    public LatLng getTarget() {
        return target;
    }

    /** The new zoom level, or NaN when the move sets none. */
    public float getZoom() {
        return zoom;
    }

    /** The change of zoom level for zoomIn / zoomOut. */
    public float getZoomBy() {
        return zoomBy;
    }
}
