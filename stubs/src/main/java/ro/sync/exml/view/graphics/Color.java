/*
 * Stand-in for the XML editor's API (ro.sync), which is not here: a color (its alpha is not kept).
 */
package ro.sync.exml.view.graphics;

public class Color
{
	private final int red, green, blue;

	public Color(int red, int green, int blue, int alpha)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() { return red; }
	public int getGreen() { return green; }
	public int getBlue() { return blue; }
}
