/*
 * Place-search response holding a status and a list of Place results, filled from JSON through the
 * @Key fields.
 */
package net.talrolor.panic.button.place;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {

  @Key
  public String status;

  @Key
  public List<Place> results;
}
