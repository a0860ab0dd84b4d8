import BlowfishJ.BlowfishInputStream;
import BlowfishJ.BlowfishOutputStream;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

/**
 * Main window. Index i of the Choice names element i of al, because selections index straight into
 * al. The only exception is the placeholder shown when al is empty.
 */
public class Passkeyper extends Frame implements ActionListener, ItemListener {
   Button quit = null, add = null, edit = null, delete = null, update = null, cancel = null;
   Choice list = null;
   TextField host = null, username = null, password = null;
   TextArea notes = null;

   Vector al = null;
   String passkey = null;
   
   /**
    * trashThis marks an entry made by Add that Update has not yet saved. trashZero marks the
    * placeholder in the list. dirty tells saveAndClose to write the file.
    */
   boolean trashThis = false, trashZero = false, dirty = false;

   String directory = null;

   
   public Passkeyper() {
      AskPasskey askPass = null;

      //-- get the directory ready.
      try {
         // The directory is joined to the file name with no separator, so a value given here must
         // end with one.
         directory = System.getProperty("Passkeyper.dir");
         if (directory == null)
            directory = "/home/root/Applications/Passkeyper/";

         //-- have to read the file first, gotta know what the passkey is.
         FileInputStream fis = new FileInputStream(directory + "default.dat");

         //-- get the passkey, cause we have to know it anyhow.
         askPass = new AskPasskey(this);
         // The file was opened before this prompt, so a missing file has already jumped to the
         // create branch. This prompt only appears for an existing file.
         askPass.setLabel("Open existing file");
         askPass.show();
   
         passkey = askPass.getPassText();
   
         // Exit status 2 means no passkey was given, either through QUIT or an empty entry.
         if ((passkey == null) || (passkey.length() == 0))
            System.exit(2);
   
         //-- we got our passkey, now we can read the file
         XMLElement xml = new XMLElement();
         BlowfishInputStream bis = new BlowfishInputStream(passkey, fis);
         InputStreamReader isr = new InputStreamReader(bis);
         // The first element is the header. Each later call reads the next element from the same
         // reader.
         xml.parseFromReader(isr);
   
         // Names are looked up in upper case, while saveAndClose writes them in lower case; keep
         // reader and writer in step. A missing SIZE throws NumberFormatException, which the last
         // catch shows before exiting with status 1.
         int size = Integer.parseInt((String)xml.getAttribute("SIZE"));
         al = new Vector();
   
         EntryVO item;
         for(int i = 0; i < size; i++) {
            xml.parseFromReader(isr);
   
            item = new EntryVO();
   
            item.setEntry((String)xml.getAttribute("SITE"));
            item.setUsername((String)xml.getAttribute("USER"));
            item.setPassword((String)xml.getAttribute("PASS"));
            item.setNotes(xml.getContent());
   
            al.addElement(item);
         }
   
         item = null;
         isr.close();
   
      } catch (ArrayIndexOutOfBoundsException e) {
         // This catch and the next handle a file that opened but did not parse. They show the
         // error and exit with status 1.
         e.printStackTrace();
   
         //-- a file exists, but it can't be parsed into an XMLElement
         BadPassword bp = new BadPassword(this, e.toString());
         bp.show();
         System.exit(1);
      } catch (XMLParseException e) {
         //-- a file exists, but it can't be parsed into an XMLElement
         BadPassword bp = new BadPassword(this, e.toString());
         bp.show();
         System.exit(1);
      } catch (FileNotFoundException e) {
         //-- no file exists, this might be a create operation.

         //-- again, remember we require the passkey to proceed
         askPass = new AskPasskey(this);
         // Create branch: the same dialog is shown twice, and both entries must match exactly. An
         // empty or differing verify exits with status 2.
         askPass.setLabel("Create new file");
         askPass.show();
   
         passkey = askPass.getPassText();
         if ((passkey == null) || (passkey.length() == 0)) {
            System.exit(2);
         }

         askPass.setLabel("Verify new password");
         askPass.show();

         String passverify = askPass.getPassText();
         if ((passverify == null) || (passverify.length() == 0)
             || (passverify.compareTo(passkey) != 0)) {

            BadPassword bp = new BadPassword(this, "Passwords did not match");
            bp.show();
            System.exit(2);
         }
         // The new file is not written until an Update or Delete marks the data dirty and Quit is
         // pressed.
         al = new Vector();

      } catch (Exception e) {
         e.printStackTrace();
         // Any other failure, including a bad SIZE value or a read error, shows the error and exits
         // with status 1, so a list that was not read whole is never saved over the file.
         BadPassword bp = new BadPassword(this, e.toString());
         bp.show();
         System.exit(1);
      }

      //-- ok, got the first misc' sequence of exceptions out of the way,
      //-- now, on to the real ui (hopefully)
      this.setLayout(new BorderLayout());
      this.addWindowListener(new MyWindowAdapter());

      quit = new Button("Quit");
      add = new Button("Add");
      edit = new Button("Edit");
      delete = new Button("Delete");
      update = new Button("Update");
      cancel = new Button("Cancel");
      update.setEnabled(false);
      cancel.setEnabled(false);

      Panel north = new Panel();
      Panel center = new Panel();
      Panel south = new Panel();

      this.add(north, BorderLayout.NORTH);
      north.add(quit);
      north.add(add);
      north.add(edit);
      north.add(delete);

      quit.addActionListener(this);
      add.addActionListener(this);
      edit.addActionListener(this);
      delete.addActionListener(this);
      update.addActionListener(this);
      cancel.addActionListener(this);

      list = new Choice();
      // Fills the list from al, or with the placeholder when al is empty.
      repopulateList();

      this.add(center, BorderLayout.CENTER);

      Panel center1 = new Panel();
      Panel center2 = new Panel();
      Panel center3 = new Panel();

      center.add(center1, BorderLayout.CENTER);
      center.add(center2, BorderLayout.CENTER);
      center.add(center3, BorderLayout.CENTER);

      center1.add(new Label("Site:"));
      center1.add(list);
      list.addItemListener(this);
      username = new TextField(20);
      username.setEditable(false);
      center2.add(new Label("User:"));
      center2.add(username);
      password = new TextField(20);
      password.setEditable(false);
      center3.add(new Label("Pass:"));
      center3.add(password);

      notes = new TextArea(4, 26);
      notes.setEditable(false);
      center.add(new Label("Notes:"));
      center.add(notes);

      this.add(south, BorderLayout.SOUTH);

      south.add(update);
      south.add(cancel);

      //-- load the data into the text boxes
      if (al.size() > 0) {
         // Shows the first entry, matching the Choice's initial selection of index 0.
         EntryVO item = (EntryVO)al.elementAt(0);

         username.setText(item.getUsername());
         password.setText(item.getPassword());
         notes.setText(item.getNotes());
      }

      list.requestFocus();
   }

   public static void main(String[] args) {
      try {
         Passkeyper f = new Passkeyper();
   
         f.setSize(240, 282);
         f.setTitle("Passkeyper");
         f.setVisible(true);

      } catch (Exception e) {
         e.printStackTrace();
         System.exit(2);
      }
   }

   //****************************************************************************
   //                       Stuff from interfaces
   //****************************************************************************
   public void actionPerformed(ActionEvent ae) {
      String str = ae.getActionCommand();
      boolean resetFocus = true;


      if (str.equals("Quit")) {
         this.saveAndClose();
      } else if (str.equals("Add")) {
         // Removes the placeholder that stands in for an empty list.
         if (trashZero) {
            list.remove(0);
            trashZero = false;
         }

         AddNewItem addNew = new AddNewItem(this);
         addNew.show();

         String str2 = addNew.getItemText();
         if ((str2 == null) || (str2.length() == 0))
            return;

         //-- ok, create the dummy entry obj, and stuff it in the vector
         EntryVO item = new EntryVO();
         item.setEntry(str2);

         String entry = null;
         int res = 0, insertedAt = 0;
         boolean inserted = false;
         // Keeps al sorted by String.compareTo, which is case-sensitive, and places a new name
         // before an equal one. Example: with "a" and "c", adding "b" compares positive and then
         // negative, so it goes in at index 1.
         for (int i = 0; i < al.size(); i++) {
            entry = ((EntryVO)al.elementAt(i)).getEntry();

            res = str2.compareTo(entry);
            if (res <= 0) {
               al.insertElementAt(item, i);
               insertedAt = i;
               inserted = true;
               break;
            }
         }

         if (!inserted)
            al.addElement(item);

         // Rebuilding after the insert lines the list indexes up with al again before the
         // selection.
         repopulateList();
         
         //-- now, set the chooser to it, then get it into edit mode, and we're set.
         if (inserted)
            list.select(insertedAt);
         else
            list.select(list.getItemCount() - 1);
         username.setText(null);
         password.setText(null);
         notes.setText(null);

         // The list is disabled while editing, so the selected index keeps pointing at the entry
         // that Update will write.
         username.setEditable(true);
         password.setEditable(true);
         notes.setEditable(true);
         update.setEnabled(true);
         cancel.setEnabled(true);
         quit.setEnabled(false);
         add.setEnabled(false);
         edit.setEnabled(false);
         delete.setEnabled(false);
         list.setEnabled(false);

         //-- finish up the state
         trashThis = true;
         update.setLabel("Add");
         // The label reads Add but the command stays Update, so the Update branch handles the
         // click. Without setActionCommand the command would follow the label.
         update.setActionCommand("Update");
         username.requestFocus();
         // Keeps focus in the user field instead of moving it back to the list.
         resetFocus = false;

      } else if (str.equals("Edit") && (al.size() > 0)) {
         username.setEditable(true);
         password.setEditable(true);
         notes.setEditable(true);
         update.setEnabled(true);
         cancel.setEnabled(true);
         quit.setEnabled(false);
         add.setEnabled(false);
         edit.setEnabled(false);
         delete.setEnabled(false);
         list.setEnabled(false);

      } else if (str.equals("Delete")) {
         AskDelete sure = new AskDelete(this);
         sure.show();

         // The same index is removed from the list and from al, keeping them aligned. Deleting the
         // last entry brings back the placeholder through repopulateList. The placeholder is no
         // entry, so nothing is removed while al is empty.
         if (sure.isSure() && (al.size() > 0)) {
            int which = list.getSelectedIndex();

            //-- at this point we are sure, so now we go figure out which one
            //-- then delete that one, and reset the chooser list
            list.remove(which);
            al.removeElementAt(which);

            sure.dispose();
            repopulateList();
            refreshList();

            dirty = true;
         }

      } else if (str.equals("Update")) {
         //-- save whatever is in the text fields
         int which = list.getSelectedIndex();
         // Writes the text fields into the selected entry. That index is still the one being
         // edited because the list was disabled.
         EntryVO item = (EntryVO)al.elementAt(which);

         item.setUsername(username.getText());
         item.setPassword(password.getText());
         item.setNotes(notes.getText());

         //-- the new entry is saved now, so a later cancel must not remove it
         trashThis = false;

         repopulateList();
         refreshList();

         update.setEnabled(false);
         cancel.setEnabled(false);
         username.setEditable(false);
         password.setEditable(false);
         notes.setEditable(false);
         quit.setEnabled(true);
         add.setEnabled(true);
         edit.setEnabled(true);
         delete.setEnabled(true);
         list.setEnabled(true);
         update.setLabel("Update");

         // Update and Delete are the only actions that make saveAndClose write the file.
         dirty = true;
      } else if (str.equals("Cancel")) {
         // Cancel after Edit only reloads the saved values through refreshList, dropping the typed
         // text.
         if (trashThis) {
            int which = list.getSelectedIndex();

            //-- if it was not added yet, remove it
            list.remove(which);
            al.removeElementAt(which);
            trashThis = false;
         }
         repopulateList();
         refreshList();

         update.setEnabled(false);
         cancel.setEnabled(false);
         username.setEditable(false);
         password.setEditable(false);
         notes.setEditable(false);
         quit.setEnabled(true);
         add.setEnabled(true);
         edit.setEnabled(true);
         delete.setEnabled(true);
         list.setEnabled(true);
      }

      if (resetFocus)
         list.requestFocus();
      
      this.repaint();
   }

   public void itemStateChanged(ItemEvent e) {
      this.refreshList();
   }

   private void repopulateList() {
      list.removeAll();

      if (al.size() > 0)
         for (int i = 0; i < al.size(); i++)
            list.add(((EntryVO)al.elementAt(i)).getEntry());
      else {
         list.add("** No Existing Entries To Display **");
         trashZero = true;
      }
   }

   private void refreshList() {
      // While the placeholder is showing, al is empty, so the fields are cleared instead of
      // indexing al.
      if ((list.getItemCount() == 0) || (al.size() == 0)) {
         username.setText(null);
         password.setText(null);
         notes.setText(null);
      } else {
         int which = list.getSelectedIndex();
         EntryVO item = (EntryVO)al.elementAt(which);

         username.setText(item.getUsername());
         password.setText(item.getPassword());
         notes.setText(item.getNotes());
      }
   }

   public void saveAndClose() {
      //-- first, see if we have to save anything
      try {
         // Nothing is written unless the data changed, which leaves the existing file as it is.
         if (dirty) {
            //-- write out to a file, encrypted with the passkey
            File dirs = new File(directory);
            // Creates the directory on the first save, when no file existed yet.
            dirs.mkdirs();  // just to be sure...

            FileOutputStream fos = new FileOutputStream(directory
                                                        + "default.dat.tmp");
            BlowfishOutputStream bos = new BlowfishOutputStream(passkey, fos);
            OutputStreamWriter osw = new OutputStreamWriter(bos);

            XMLElement xml = new XMLElement();
            xml.setName("HEADER");
            // The count tells the reader how many ENTRY elements follow the header.
            xml.setAttribute("size", Integer.toString(al.size()));
            xml.write(osw);
            osw.write('\n');
   
            EntryVO item = null;
            for (int i = 0; i < al.size(); i++) {
               item = (EntryVO)al.elementAt(i);

               xml = new XMLElement();
               xml.setName("ENTRY");
   
               xml.setAttribute("site", item.getEntry());
               xml.setAttribute("user", item.getUsername());
               xml.setAttribute("pass", item.getPassword());
               xml.setContent(item.getNotes());

               xml.write(osw);
               osw.write('\n');
            }
            osw.close();
            // The old file is replaced only once the new one is whole, so a failed write keeps it.
            Files.move(Paths.get(directory + "default.dat.tmp"),
                       Paths.get(directory + "default.dat"), StandardCopyOption.REPLACE_EXISTING);
         }

      } catch (Exception e) {
         e.printStackTrace();
         // A failed save exits with status 1, as closing the window does, and leaves the old file.
         System.exit(1);

      } finally {
         // Reached after a save, or when nothing needed saving: exits with status 0.
         System.exit(0);
      }
   }

}
