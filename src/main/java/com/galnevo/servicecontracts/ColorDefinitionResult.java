/*
 * A color as integer red, green and blue parts and a double alpha; toString prints all four on
 * separate lines.
 */
package com.galnevo.servicecontracts;

public class ColorDefinitionResult
{
	public double Alpha;
	public int Blue;
	public int Green;
	public int Red;
	
	public String toString()
	{
		String result = "\n{\nAlpha:" + String.valueOf(Alpha) + "\nBlue:" + String.valueOf(Blue) + "\nGreen:" + String.valueOf(Green) + "\nRed:" + String.valueOf(Red) + "\n}\n";
		return result;
	}
}
