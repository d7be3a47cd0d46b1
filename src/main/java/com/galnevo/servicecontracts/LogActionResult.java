/*
 * Result type with a single flag for whether an action succeeded.
 */
package com.galnevo.servicecontracts;

public class LogActionResult
{
	public boolean Success;
}
