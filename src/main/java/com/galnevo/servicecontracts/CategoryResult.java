/*
 * Named list type holding CategoryGroupResult entries.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class CategoryResult
    extends ArrayList<CategoryGroupResult>
{ }
