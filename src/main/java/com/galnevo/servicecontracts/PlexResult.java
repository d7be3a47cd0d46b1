/*
 * Named list type holding PlexItemResult entries.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class PlexResult
    extends ArrayList<PlexItemResult>
{ }
