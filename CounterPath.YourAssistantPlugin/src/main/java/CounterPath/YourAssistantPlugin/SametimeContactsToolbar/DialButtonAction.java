/*
 * Toolbar action that dials the selected contact. It listens for selection changes for its whole
 * lifetime and enables itself only when one contact with a phone number is selected. On run it
 * checks IsYARunning before it passes the first phone number to Proxy.Dial.
 */
package CounterPath.YourAssistantPlugin.SametimeContactsToolbar;

import CounterPath.Resources;
import CounterPath.YourAssistantPlugin.Integration.Contact;
import CounterPath.YourAssistantPlugin.Integration.Phone;
import CounterPath.YourAssistantPlugin.Integration.SelectionManager;
import CounterPath.YourAssistantPlugin.PluginProxy.Proxy;
import CounterPath.YourAssistantPlugin.Windows.MessageBox;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;

import org.eclipse.jface.action.Action;

public class DialButtonAction extends BuddyListAction implements
		SelectionManager.SelectedSametimeContactsChangedHandler 
{
	public DialButtonAction()
	{
		// Registered here and removed in dispose, so the action must be disposed to stop receiving
		// selection events.
		SelectionManager.getInstance().addSelectedSametimeContactsChangedHandler( this);
	}
	
	@Override
	 public void dispose() 
	{
		SelectionManager.getInstance().removeSelectedSametimeContactsChangedHandler( this);
	}
	
	@Override
	public void run()
	{
		Contact[] sametimeContacts = SelectionManager.getInstance().getSelectedSametimeContacts();
		if( sametimeContacts.length > 0 )
		{
			if( !Proxy.IsYARunning())
			{
				MessageBox.Show( Resources.uca_NotRunning());
				return;
			}
			
			// get the 1st phone number (should only have one)
			String number = ((Phone) sametimeContacts[0].telephones.get( 0)).number;
			// initiate the call via the communication server
			Proxy.Dial( number);
		}
	}
	
	public void OnSelectedSametimeContactsChanged( Contact[] contacts)
	{
		// Enabled only for exactly one contact with at least one telephone, which lets run take
		// telephones.get(0) of the first contact without a size check.
		boolean enabled = (contacts.length == 1 && contacts[0].telephones.size() > 0);
		this.setEnabled( enabled);
		this.firePropertyChange( Action.ENABLED, null, null);
	}
}
