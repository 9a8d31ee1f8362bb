/*
 * Static entry point for contact resolution: getActive returns the one SimpleContactResolver
 * created at class load, and addProvider and removeProvider forward to that same instance. The
 * abstract methods declare the display, modification, lookup and search operations a resolver must
 * supply.
 */
package CounterPath.YourAssistantPlugin.Integration;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;

public abstract class ContactResolver
{
	private static SimpleContactResolver simple = new SimpleContactResolver();
	
	public static ContactResolver getActive()
	{
		return simple;
	}
	
	/**
	 * The first flag is passed unchanged to addContactProvider.
	 */
	public static void addProvider(SimpleContactProvider provider, boolean first)
	{
		simple.addContactProvider(provider, first);
	}
	
	public static void removeProvider(SimpleContactProvider provider)
	{
		simple.removeContactProvider(provider);
	}
	
	public abstract boolean DisplayPopup(String identifier, Point point);

	public abstract boolean DisplayPopup(Contact contact, Point point);

	public abstract boolean Display(String identifier, Point point);

	public abstract boolean Display(Contact contact, Point point);
	
	public abstract boolean CanModifyContact(String identifier);

	public abstract Contact CreateContact(String identifier, int infoIndex, String value);

	public abstract boolean UpdateContact(Contact contact, int infoIndex, String value);

	public abstract ArrayList SearchByEmail(String email);
	
	public abstract ArrayList lookup(ArrayList identifiers);

	public abstract ContactResolverResults Search(String name, String number);
}
