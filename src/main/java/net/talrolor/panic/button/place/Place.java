package net.talrolor.panic.button.place;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One place of a Google Places reply, as PlaceDetails and PlacesList hold it.
 */
public class Place implements Serializable {

    @Key
    public String name;

    @Key
    public String formatted_address;

    @Key
    public Geometry geometry;

    @Override
    public String toString() {
        return name;
    }

    public static class Geometry implements Serializable {
        @Key
        public Location location;
    }

    public static class Location implements Serializable {
        @Key
        public double lat;

        @Key
        public double lng;
    }
}
