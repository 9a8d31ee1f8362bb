/*
 * A provider that does nothing: every display and modify method returns false, CreateContact
 * returns null, and lookup and iterator give empty results.
 */
package CounterPath.YourAssistantPlugin.Integration;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.graphics.Point;

public class SimpleContactProvider
{
    public boolean DisplayPopup(Contact contact, Point position)
    {
        return false;

    }

    public boolean DisplayPopup(String id, Point position)
    {
        return false;
    }

    public boolean Display(Contact contact, Point position)
    {
        return false;
    }

    public boolean Display(String id, Point position)
    {
        return false;
    }

    public boolean CanModifyContact(String id)
    {
        return false;
    }

    public Contact CreateContact(String name, int numberTypeIndex, String number)
    {
        return null;
    }



    public boolean UpdateContact(Contact contact, int valueTypeIndex, String newValue)
    {
        return false;
    }

    /**
     * Returns a new empty list rather than null, so a caller resolving ids through this provider
     * gets zero contacts.
     */
    public ArrayList lookup(ArrayList ids)
    {
        return new ArrayList();
    }
    public Iterator iterator()
    {
        return new ArrayList().iterator();
    }
}
