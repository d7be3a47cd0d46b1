package com.galnevo.servicecontracts;

import java.util.ArrayList;

/**
 * Named list type holding OfferItemResult entries.
 */
public class OfferList
	extends ArrayList<OfferItemResult>
{
	
}
