/*
 * Place-details response holding a status and one Place, filled from JSON through the @Key fields.
 */
package net.talrolor.panic.button.place;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class PlaceDetails implements Serializable {
    @Key
    public String status;

    @Key
    public Place result;


    @Override
    public String toString() {
        // Without a result, this falls back to Object's default text.
        if (result!=null) {
            return result.toString();
        }
        return super.toString();
    }

}
