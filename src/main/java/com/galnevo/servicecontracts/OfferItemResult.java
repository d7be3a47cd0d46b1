/*
 * An offer's texts, URLs, activation flag, seconds remaining and expiration hours, plus three
 * fields with explicit defaults: IsReceived, a TimerTask and an untyped textRemain object.
 */
package com.galnevo.servicecontracts;

import java.util.TimerTask;

public class OfferItemResult
{
	public String FooterText;
	public String HeaderText;
	public String HookLine;
	public String IconUrl;
	public String ImageUrl;
	public boolean IsActivated;
	public int OfferID;
	public int SecondsRemaining;
	public String SubjectLine;
	public int ExpirationHours;
	
	
	public boolean IsReceived = false;
	public TimerTask myTask = null;
	public Object textRemain = null;
	
}
