/*
 * Named list type holding LocationSearchItemResult entries.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class LocationSearchResult
    extends ArrayList<LocationSearchItemResult>
{

}
