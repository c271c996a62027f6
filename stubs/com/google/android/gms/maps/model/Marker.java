// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: one marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {

    private final GoogleMap map;
    private final List<Marker> mapMarkers;
    private final String id;
    private final LatLng position;
    private String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private float alpha = 1f;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's list, which remove() takes it out of. */
    public Marker(GoogleMap map, List<Marker> mapMarkers, String id, MarkerOptions options) {
        this.map = map;
        this.mapMarkers = mapMarkers;
        this.id = id;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void remove() {
        mapMarkers.remove(this);
        infoWindowShown = false;
    }

    /** Builds the window through the map's adapter, as the real map does: its own window first, else its contents. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
