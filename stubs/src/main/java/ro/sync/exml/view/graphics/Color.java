/*
 * Stand-in for the XML editor's API (ro.sync), which is not here: a color with alpha.
 */
package ro.sync.exml.view.graphics;

public class Color
{
	private final int red, green, blue, alpha;

	public Color(int red, int green, int blue, int alpha)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public int getRed() { return red; }
	public int getGreen() { return green; }
	public int getBlue() { return blue; }
	public int getAlpha() { return alpha; }
}
