/*
 * Holds named integer codes, one for each kind of content a behavior can load, inside the nested
 * BehaviorOption class.
 */
package com.galnevo.core;

public class Definitions {
	
	/**
	 * Codes run from 1 to 17 with no gaps, then jump to 22, so each name keeps a distinct value.
	 */
	public static class BehaviorOption
	{
		public final static int LoadMenu = 1;
		public final static int LoadLocationList = 2;
		public final static int LoadTweetStream = 3;
		public final static int LoadWebView = 4;
		public final static int LoadCalendarList = 5;
		public final static int LoadPlexList = 6;
		public final static int LoadText = 7;
		public final static int LoadOfferList = 8;
		public final static int LoadSingleCalendar = 9;
		public final static int LoadPDF = 10;
		public final static int LoadImage = 11;
		public final static int LoadOfferDeck = 12;
		public final static int LoadLocationInfo = 13;
		public final static int LoadLocationSlider = 14;
		public final static int LoadBanner = 15;
		public final static int LoadDynamicContentPage = 16;
		public final static int LoadRSSReader = 17;
		/**
		 * Values 18 to 21 are unused.
		 */
		public final static int LoadDebugScreen = 22;
		
	}

	
}
