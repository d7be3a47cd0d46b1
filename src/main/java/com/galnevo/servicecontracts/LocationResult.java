/*
 * Named list type holding LocationItemResult entries.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class LocationResult
    extends ArrayList<LocationItemResult>
{ }
