/*
 * Reads Notes documents into Contact objects, creates and edits person documents, and opens Notes
 * URLs in the local client. lookup and GetAllContactData run their Notes work inside a NotesJob.
 * The calling thread waits on the result list for at most WaitTimeout, then cancels the job and
 * returns whatever was gathered. CanModifyContact, CreateContact and UpdateContact instead run on
 * the caller's thread, bracketed by sinitThread and stermThread. ToContact is the shared
 * conversion used by both reading paths, and iterator simply delegates to GetAllContactData.
 */
package CounterPath.YourAssistantPlugin.Integration;

import CounterPath.YourAssistantPlugin.Util.LogFacility;
import CounterPath.YourAssistantPlugin.Util.StringTools;

import com.ibm.notes.java.api.util.NotesJob;
import com.ibm.notes.java.api.util.NotesPlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class NotesContactProvider extends SimpleContactProvider
{
  /**
   * Upper bound in milliseconds on how long lookup and GetAllContactData block their caller: 20000
   * ms is 20 seconds.
   */
  private long WaitTimeout = 20000; //20 sec
  
  public void dispose()
  {    
  }

  /**
   * Walks every entry of Contacts.infoKeys in index order and maps each non-empty item to a name
   * field, a phone or an e-mail, with the Notes URL as the contact id.
   */
  public static Contact ToContact(lotus.domino.Document doc) throws lotus.domino.NotesException
  {
    Contact c = new Contact();
    c.id = doc.getNotesURL();
    String skipIfPhoneRedundant = "";
    for (int i = 0; i < Contacts.infoKeys.length; i++)
    {
      String value = doc.getItemValueString(Contacts.infoKeys[i]);
      if (value == null || value.length() == 0)
      {
        continue;
      }
      else if (i==Contacts.FirstNameIndex || i==Contacts.NameIndex && c.name.length() == 0)  
      {
        c.name = value;
      }
      else if (i==Contacts.LastNameIndex)
      {
         c.lastName = value;
      }
      else if (i==Contacts.FullNameIndex)
      {
         c.fullName = value;
      }
      else if (i==Contacts.CompanyNameIndex)
      {
        c.companyName = value;
      }
      else if (i >= Contacts.PhonesStartIndex && i < Contacts.EmailsStartIndex)
      {
        // Only the first repeat of the primary number is merged; skipIfPhoneRedundant is then
        // cleared, so a third equal number is added as a new phone.
        if (skipIfPhoneRedundant.length() > 0 && value.equals(skipIfPhoneRedundant) )
        {
            // a later number equal to the primary phone (index 5) replaces the primary entry
            c.telephones.set( 0, new Phone(Contacts.infoDescriptions[i],value) );
            skipIfPhoneRedundant = "";
        }
        else
        {
            c.telephones.add(new Phone(Contacts.infoDescriptions[i],value));
            if (i==Contacts.PrimaryPhoneIndex) //this line is for special treatment of skipIfPhoneRedundant
            {
                skipIfPhoneRedundant = value; 
            }
        }
      }
      else if ( i >= Contacts.EmailsStartIndex )
      {
        c.emails.add(new Email(Contacts.infoDescriptions[i],value));
      }
    }//for all items
    LogFacility.LogInfo("Resolved to: " + c.toFullString() + " with ID " + c.id);
    return c;
  }//ToContact(doc)

  public ArrayList lookup(ArrayList ids)
  {
    final ArrayList contacts = new ArrayList();
    NotesJob job = new NotesJob("NotesContactProvider-Lookup")
    {
      protected IStatus runInNotesThread(IProgressMonitor monitor)
      {
        try
        {
        NotesPlatform np = NotesPlatform.getInstance();
        Session session = np.getSession();
        for (int i=0;i<ids.size(); i++)
        {
          String notesURL = (String) ids.get(i); 
          if (notesURL.toLowerCase().startsWith("notes://"))
          {
            try
            {
            Document doc = (Document) session.resolve(notesURL);
            Contact c = ToContact(doc);
            if ((c.fullName != null && c.fullName.length() > 0) || 
                (c.companyName != null && c.companyName.length() > 0))
            {
              // The cancel check and the add share the lock that the caller holds while it
              // cancels, so nothing is appended once lookup has returned its list.
              synchronized (contacts) {
                if (monitor.isCanceled()) break;
                contacts.add(c);
              }
              continue;
            }
            //TODO: deal with non-contacts resolved to via e-mail notesURL
            Vector emailItems = new Vector();
            emailItems.addAll(doc.getItemValue("INetFrom"));
            emailItems.addAll(doc.getItemValue("INetSendTo"));
            emailItems.addAll(doc.getItemValue("INetCopyTo"));
            emailItems.addAll(doc.getItemValue("INetBlindCopyTo"));
            emailItems.addAll(doc.getItemValue("From"));
            emailItems.addAll(doc.getItemValue("SendTo"));
            emailItems.addAll(doc.getItemValue("CopyTo"));
            emailItems.addAll(doc.getItemValue("BlindCopyTo"));
            emailItems.addAll(doc.getItemValue("Recipients"));
            for (int j=0;j<emailItems.size(); j++)
            {
              
            }//for all possible e-mail items
            }
            catch (NotesException ex)
            {
              LogFacility.LogException(ex);
            }
          }//if Notes URL
        }//for all Note ID's
        }
        catch (Exception ex)
        {
          LogFacility.LogException(ex);
        }
        finally
        {
          // Notifying in finally wakes the waiting caller early both on success and after an
          // exception.
          synchronized (contacts) { 
            contacts.notify(); 
        }
      }
      return Status.OK_STATUS;
      }//runInNotesThread
    };//NotesJob 
    // Scheduling while the lock is held means the job cannot reach its notify until the caller is
    // already waiting, so the wake-up cannot be lost; if 20 s pass first, the partial list is
    // returned.
    synchronized (contacts) { 
    try 
    {
      job.setPriority(Job.LONG);
      job.schedule();
      contacts.wait (WaitTimeout); 
    } 
    catch (Exception ex) 
    {
      LogFacility.LogException(ex);
    }
    finally
    {
      // Cancelling a running Eclipse job marks its progress monitor as canceled, which the loop
      // checks before each add.
      job.cancel();
    }
  } //synchronized
    return contacts;
  }//lookup

  
  /**
   * Collects every document matching Type = "Person" from the database at the fixed Notes URL,
   * using the same wait, notify and cancel pattern as lookup.
   */
  public ArrayList GetAllContactData()
  {
    final ArrayList allData = new ArrayList();
    NotesJob job = new NotesJob("NotesContactProvider-GetAllContactData")
    {
    protected IStatus runInNotesThread(IProgressMonitor monitor)
    {
      try
      {
        NotesPlatform np = NotesPlatform.getInstance();
        Session session = np.getSession();
        Database db = (Database) session.resolve("notes:///0000000000000E01");
        DocumentCollection docs = db.search("Type = \"Person\"");
        Document doc = docs.getFirstDocument();
        while (doc != null)
        {
          // Each document is resolved again from its own Notes URL before conversion, so ToContact
          // reads it as a separately fetched document.
          doc = (Document) session.resolve(doc.getNotesURL());
          Contact c = ToContact(doc);
          synchronized (allData) {
            if (monitor.isCanceled()) break;
            allData.add(c);
          }
          doc = docs.getNextDocument();
        }
      }
      catch (Exception ex)
      {
        LogFacility.LogException(ex);
      }
      finally
      {
        synchronized (allData) {
          allData.notify(); 
        }
      }
      return Status.OK_STATUS;
      }//runInNotesThread
    };//NotesJob
    synchronized (allData) 
    {
    try 
    {
      job.setPriority(Job.LONG);
      job.schedule();
      allData.wait (WaitTimeout); 
    } 
    catch (Exception ex) 
    {
        LogFacility.LogException(ex);
    }
    finally
    {
      job.cancel();
    }
  }
  return allData;
}//GetAllContactData    

  public boolean Display(Contact c, org.eclipse.swt.graphics.Point pnt)
  {
    // Contacts with no id cannot be opened, so they report false without trying.
    if (c.id != null)
    {
      return Display(c.id,pnt);
    }
    else
    {
      return false;
    }
  }

  public boolean Display(String data, org.eclipse.swt.graphics.Point pnt)
  {
    boolean result = false;
    try
    {
      if (data.toLowerCase().startsWith("notes://"))
      {
        String command[] = {"rundll32.exe", "url.dll,FileProtocolHandler",  data};
        Runtime.getRuntime().exec(command);
        result = true;
      }
    }
    catch (Exception ex)
    {
      LogFacility.LogException(ex);
    }
    return result;
  }//Display(data)

  /**
   * Returns false whenever the session or database cannot be opened. Once it opens, only a null
   * key (creating a new contact) yields true; any specific key yields false.
   */
  public boolean CanModifyContact(String key)
  {
    try
    {
      NotesThread.sinitThread();
      NotesPlatform np = NotesPlatform.getInstance();
      if (np == null)
      {
        return false;
      }
      Session session = np.getSession();
      if (session == null)
      {
        return false;
      }
      Database db = (Database) session.resolve("notes:///0000000000000E01");
      if (db == null || !db.isOpen()) 
      {
        return false;
      }
    }
    catch (Exception ex)
    {
      LogFacility.LogException(ex);
      return false;
    }
    finally
    {
      // Every sinitThread here is paired with stermThread in finally, so the thread is released
      // even after an early return.
      NotesThread.stermThread();
    }
    if (key == null)
    {
      return true;
    }
    else
    { //we do not update specific contacts yet!
      return false;
    }
   
  }//CanModifyContact

  /**
   * Saves a new Person document holding the name parts and one phone, and returns the matching
   * Contact with the saved document's URL as id, or null on any failure.
   */
  public Contact CreateContact(String name, int nType, String phoneNumber)
  {
   try
    {
    NotesThread.sinitThread();
    NotesPlatform np = NotesPlatform.getInstance();
    Session session = np.getSession();
    Database db = (Database) session.resolve("notes:///0000000000000E01");
    Document doc = db.createDocument();
    if (doc != null)
    {
      Contact c = new Contact();
      // Splits at the last space: "Ada Mary King" gives name "Ada Mary" and lastName "King". A
      // name with no space becomes only the last name.
      int i = name.lastIndexOf(' ');
      if (i >= 0)
      {
        c.name = name.substring(0,i);
        c.lastName = name.substring(i+1);
      }
      else
      {
        c.lastName = name;
      }
      c.fullName = name;
      Phone p = new Phone(Contacts.infoDescriptions[nType],phoneNumber);
      c.telephones.add(0,p);
      doc.appendItemValue("Type","Person");
      doc.appendItemValue(Contacts.infoKeys[Contacts.FirstNameIndex],c.name);
      doc.appendItemValue(Contacts.infoKeys[Contacts.LastNameIndex],c.lastName);
      doc.appendItemValue(Contacts.infoKeys[Contacts.FullNameIndex],c.fullName);
      doc.appendItemValue(Contacts.infoKeys[Contacts.CompanyNameIndex],c.companyName);
      doc.appendItemValue(Contacts.infoKeys[nType],phoneNumber);
      // A number stored under another phone type is also written as the primary phone, so the new
      // contact always has a primary number.
      if (nType != Contacts.PrimaryPhoneIndex)
      {
        doc.appendItemValue(Contacts.infoKeys[Contacts.PrimaryPhoneIndex],phoneNumber); //also append as Primary phone
      }
      doc.save(false,false);
      c.id = doc.getNotesURL();
      return c;
    }
  }
  catch (Exception ex)
  {
    LogFacility.LogException(ex);
    
  }
  finally
  {
    NotesThread.stermThread();
  }
  return null;

}//CreateContact()

  /**
   * ph is a Contacts index: 1 last name, 2 name, 3 full name, 4 company, 5 or more a phone field.
   * Other values change nothing and return false. The Contact is updated in memory and the
   * document item infoKeys[ph] is replaced or added, then saved.
   */
  public boolean UpdateContact(Contact c, int ph, String phoneNumber)
  {
    boolean result = false;
    try
    {
    NotesThread.sinitThread();
    NotesPlatform np = NotesPlatform.getInstance();
    Session session = np.getSession();
    Database db = (Database) session.resolve("notes:///0000000000000E01");
    Document doc = db.getDocumentByURL(c.id,true);
    if (doc != null)
    {
       if (ph == 2)
       {
         c.name = phoneNumber;
         result = true;
       }
       else if (ph == 1)
       {
         c.lastName = phoneNumber;
         result = true;
       }
       else if (ph == 3)
       {
         c.fullName = phoneNumber;
         result = true;
       }
       else if (ph == 4)
       {
         c.companyName = phoneNumber;
         result = true;
       }
       else if (ph >= 5)
       {
         // The existing phone whose description maps back to index ph is replaced in place; if
         // none matches, a new phone with that description is appended.
         for (int i=0;i<c.telephones.size();i++)
         {
           Phone p = (Phone) c.telephones.get(i);
           if (Contacts.indexOfInfoDescription(p.name) == ph)
           {
             c.telephones.set(i,new Phone(p.name,phoneNumber));
             result = true;
             break;
           }
         }
         if (!result)
         {
           c.telephones.add(new Phone(Contacts.infoDescriptions[ph],phoneNumber));
           result = true;
         }
         // This compares the stored primary number with the old value of this phone before that
         // value is overwritten further down. For example, mobile "123" and primary "123" become
         // "456" and "456" together.
         if (ph != Contacts.PrimaryPhoneIndex && doc.hasItem(Contacts.infoKeys[Contacts.PrimaryPhoneIndex]))
         {
           String currentPrimary = doc.getItemValueString(Contacts.infoKeys[Contacts.PrimaryPhoneIndex]);
           String currentPhone = doc.getItemValueString(Contacts.infoKeys[ph]);
           if (currentPrimary.equals(currentPhone))
           {
             doc.replaceItemValue(Contacts.infoKeys[Contacts.PrimaryPhoneIndex],phoneNumber); 
           }
         }
         
       }

      // The document is saved only when a recognised ph value was handled.
      if (result)
      {
        if (doc.hasItem(Contacts.infoKeys[ph]))
        {
          doc.replaceItemValue(Contacts.infoKeys[ph],phoneNumber);
        }
        else
        {
          doc.appendItemValue(Contacts.infoKeys[ph],phoneNumber);    
        }
        doc.save(false,false);
      }
    }//if Document found
  }
  catch (Exception ex)
  {
    LogFacility.LogException(ex);
    return false;
  }
  finally
  {
    NotesThread.stermThread();
  }
  return result;

}//UpdateContact

  /**
   * Blocks like GetAllContactData, for up to WaitTimeout.
   */
  public Iterator iterator()
  {
    return GetAllContactData().iterator();
  }

  /**
   * Scans text for phone numbers. Newlines become a " $ " token, and each token is joined with up
   * to three following tokens while the joined string still passes the phone and digit-count
   * checks. Each hit yields a Contact whose name and only phone are the matched text.
   */
  private static ArrayList ExtractContactsFromBody(String body)
  {
    ArrayList contacts = new ArrayList(); 
    body = body.replace("\n"," $ "); //new line becomes a token

    int numberOfTokensToMatchAhead = 3;
    int minimumNumberOfDigits = 6; // minimum digits required for phone number
    String tokensToSplitOn = "\\s+";
    String tokens[] = body.split(tokensToSplitOn);
    for (int i=0; i<tokens.length; i++)
    {
      String token = tokens[i];
      String phone = token;
      String newPhone = phone;
      boolean found = false;
      if (StringTools.IsValidPhone(phone) && StringTools.NumberOfDigits(phone) >= minimumNumberOfDigits && StringTools.NumberOfDigits(phone) <= 16)
      {
        found = true;
      }
      for (int n=1; n <= numberOfTokensToMatchAhead && n+i < tokens.length; n++)
      {
      String testPhone = newPhone.trim() + " " + tokens[i+n].trim();
      if (StringTools.IsValidPhone(testPhone) && StringTools.NumberOfDigits(testPhone) >= minimumNumberOfDigits && (StringTools.NumberOfDigits(newPhone) <= minimumNumberOfDigits || (newPhone.startsWith("(+") || newPhone.startsWith("+"))&& StringTools.NumberOfDigits(newPhone) <= 9 && StringTools.NumberOfDigits(newPhone) <= 16))
      {
        found = true;
      }
      else if (found)
      {
        // Skips the tokens already used in the match so the outer loop resumes after the
        // recognised number.
        i += n-1;
        Contact c = new Contact();
        c.name = newPhone;
        c.telephones.add(new Phone("",newPhone));
        contacts.add(c);
        found = false;
        break;
      }
      newPhone = testPhone;
      }
      if (found)
      {
        Contact c = new Contact();
        c.name = newPhone;
        c.telephones.add(new Phone("",newPhone));
        contacts.add(c);
        // A match still open after the look-ahead skips the three tokens that were examined.
        i+=numberOfTokensToMatchAhead;
      }
    }
    return contacts;
  }//ExtractContactsFromBody
  
  
}//NotesContactProvider
