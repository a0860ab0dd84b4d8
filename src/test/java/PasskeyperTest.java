/*
 * Drives the program end to end as a user would. Each run starts Passkeyper.main on its own
 * thread, finds dialogs by their title or label text, types into their fields and posts button,
 * item and window events onto the AWT queue, then polls until the expected window or exit status
 * appears. A SecurityManager installed once for the class turns System.exit into an exception and
 * records the status in the shared exitStatus, which start() clears before every run. The saved
 * default.dat is read back to check that it is encrypted and reopens intact.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as a user does, through Passkeyper.main and its real windows (under Xvfb), one
 * test a job. System.exit is caught by a SecurityManager that keeps the first status.
 */
class PasskeyperTest {
   /**
    * The test expects this to be the list's only item whenever there are no entries.
    */
   static final String PLACEHOLDER = "** No Existing Entries To Display **";
   /**
    * It is volatile because whichever thread calls System.exit writes it while the test thread
    * polls it in exit(). Null means the current run has not exited yet.
    */
   static volatile Integer exitStatus;

   /**
    * JUnit supplies a fresh directory for each test, so every test starts without default.dat.
    */
   @TempDir Path dir;
   /** The folder handed to the program, when not dir. */
   String folder;

   @BeforeAll
   static void catchExit() {
      // The empty checkPermission grants every other permission, so only exit is intercepted.
      System.setSecurityManager(new SecurityManager() {
         public void checkPermission(Permission p) {}

         // Only the first status of a run is kept. Throwing unwinds the calling thread instead of
         // ending the test JVM.
         public void checkExit(int status) {
            if (exitStatus == null)
               exitStatus = status;
            throw new SecurityException("exit " + status);
         }
      });
   }

   @AfterAll
   static void letExit() {
      // Restores normal exiting for whatever runs in the JVM after this class.
      System.setSecurityManager(null);
   }

   //-- the jobs

   @Test
   void createAsksTwiceAndOpensEmpty() throws Exception {
      Passkeyper p = create("key");
      assertEquals(PLACEHOLDER, items(p.list));
      // Nothing is expected on disk until Quit saves.
      assertFalse(file().exists());
   }

   @Test
   void refusedCreateExitsTwo() throws Exception {
      // A verification that differs from the first password must end the run with status 2.
      start();
      answer("Create new file", "key", "OK");
      answer("Verify new password", "other", "OK");
      answer("Passwords did not match", null, "OK");
      assertEquals(2, exit());

      start();
      answer("Create new file", "key", "QUIT");
      assertEquals(2, exit());
   }

   @Test
   void addKeepsEntriesSortedAndCancelAddsNothing() throws Exception {
      Passkeyper p = create("key");
      press(p.add);
      answer("Add New Item", "b", "OK");
      assertEquals("Add", p.update.getLabel());
      assertTrue(p.username.isEditable() && p.notes.isEditable());
      fill(p, "ub", "pb", "nb");
      press(p.update);
      add(p, "a");
      add(p, "c");
      assertEquals("a|b|c", items(p.list));

      press(p.add);
      // An empty name and a cancelled prompt are both expected to add nothing.
      answer("Add New Item", "", "OK");
      press(p.add);
      answer("Add New Item", "d", "Cancel");
      press(p.add);
      answer("Add New Item", "B", "OK");
      // "B" sorts first because String ordering is by char code, and 'B' (66) is below 'a' (97).
      assertEquals("B|a|b|c", items(p.list));
      // Cancel is expected to drop the pending "B", which was never confirmed with the update
      // button.
      press(p.cancel);
      assertEquals("a|b|c", items(p.list));
   }

   @Test
   void selectingASiteShowsItsFields() throws Exception {
      Passkeyper p = create("key");
      add(p, "a");
      add(p, "b");
      // Index 1 is "b" because the list is kept sorted.
      select(p.list, 1);
      assertFields(p, "b-user", "b-pass", "b-notes");
   }

   @Test
   void editUpdatesAndCancelRestores() throws Exception {
      Passkeyper p = create("key");
      add(p, "a");
      press(p.edit);
      fill(p, "u2", "p2", "n2");
      press(p.update);
      // Reselecting reloads the fields from the stored entry, so the assertion checks what was
      // saved and not what fill typed.
      select(p.list, 0);
      assertFields(p, "u2", "p2", "n2");

      press(p.edit);
      fill(p, "typed", "typed", "typed");
      press(p.cancel);
      assertFields(p, "u2", "p2", "n2");
   }

   @Test
   void deleteAsksFirst() throws Exception {
      Passkeyper p = create("key");
      add(p, "a");
      add(p, "b");
      select(p.list, 1);
      press(p.delete);
      answer("Are you sure?", null, "No");
      assertEquals("a|b", items(p.list));
      press(p.delete);
      answer("Are you sure?", null, "Yes");
      assertEquals("a", items(p.list));
      press(p.delete);
      answer("Are you sure?", null, "Yes");
      assertEquals(PLACEHOLDER, items(p.list));
      assertFields(p, "", "", "");
      // Deleting while only the placeholder shows must leave it in place.
      press(p.delete);
      answer("Are you sure?", null, "Yes");
      assertEquals(PLACEHOLDER, items(p.list));
   }

   @Test
   void quitSavesEncryptedAndReopens() throws Exception {
      Passkeyper p = create("key");
      add(p, "site");
      press(p.edit);
      // Markup-special characters and a line break must survive the round trip unchanged.
      fill(p, "me", "p<&>\"'", "line one\nline two");
      press(p.update);
      add(p, "zed");
      press(p.quit);
      assertEquals(0, exit());
      byte[] saved = Files.readAllBytes(file().toPath());
      // ISO-8859-1 maps every byte to exactly one char, so any file decodes without loss and
      // contains() searches the raw bytes.
      String raw = new String(saved, StandardCharsets.ISO_8859_1);
      assertFalse(raw.contains("site") || raw.contains("me") || raw.contains("line"), raw);

      p = open("key");
      assertEquals("site|zed", items(p.list));
      assertFields(p, "me", "p<&>\"'", "line one\nline two");
      press(p.quit);
      assertEquals(0, exit());
      // A run with no edits is expected to leave the file byte for byte unchanged.
      assertArrayEquals(saved, Files.readAllBytes(file().toPath()));

      // a folder that is a file can't be saved in: that is no success
      folder = file() + File.separator;
      p = create("key");
      add(p, "site");
      press(p.quit);
      assertEquals(1, exit());
   }

   @Test
   void wrongPasskeyShowsBadPasswordAndExitsOne() throws Exception {
      Passkeyper p = create("key");
      add(p, "site");
      press(p.quit);
      assertEquals(0, exit());

      start();
      answer("Open existing file", "wrong", "OK");
      answer("XMLParseException", null, "OK");
      assertEquals(1, exit());

      // a file cut short is shown as an error, not as an empty list that Quit would save
      byte[] cut = Arrays.copyOf(Files.readAllBytes(file().toPath()), 23);
      Files.write(file().toPath(), cut);
      start();
      answer("Open existing file", "key", "OK");
      answer("IOException", null, "OK");
      assertEquals(1, exit());
      // The failed open must not overwrite the damaged file.
      assertArrayEquals(cut, Files.readAllBytes(file().toPath()));
   }

   @Test
   void closingTheWindowExitsOneWithoutSaving() throws Exception {
      Passkeyper p = create("key");
      add(p, "site");
      // Posts the event a window manager sends for the close box.
      post(new WindowEvent(p, WindowEvent.WINDOW_CLOSING));
      assertEquals(1, exit());
      assertFalse(file().exists());
   }

   //-- driving the windows

   /** Starts the program as a new run: the windows of the last one are gone. */
   void start() {
      // Disposing the previous run's windows stops answer() and mainWindow() from matching stale
      // ones.
      for (Window w : Window.getWindows())
         w.dispose();
      exitStatus = null;
      System.setProperty("Passkeyper.dir", (folder != null) ? folder : dir + File.separator);
      // Running main on its own thread leaves the test thread free to answer dialogs while main is
      // still running.
      new Thread(() -> Passkeyper.main(new String[0])).start();
   }

   Passkeyper create(String key) throws Exception {
      start();
      answer("Create new file", key, "OK");
      answer("Verify new password", key, "OK");
      return mainWindow();
   }

   Passkeyper open(String key) throws Exception {
      start();
      answer("Open existing file", key, "OK");
      return mainWindow();
   }

   File file() {
      return dir.resolve("default.dat").toFile();
   }

   /** Adds an entry named name whose fields are name-user, name-pass and name-notes. */
   static void add(Passkeyper p, String name) throws Exception {
      press(p.add);
      answer("Add New Item", name, "OK");
      fill(p, name + "-user", name + "-pass", name + "-notes");
      press(p.update);
   }

   static void fill(Passkeyper p, String user, String pass, String notes) {
      p.username.setText(user);
      p.password.setText(pass);
      p.notes.setText(notes);
   }

   static void assertFields(Passkeyper p, String user, String pass, String notes) {
      assertEquals(user + "|" + pass + "|" + notes,
                   p.username.getText() + "|" + p.password.getText() + "|" + p.notes.getText());
   }

   /**
    * getItem(0) needs at least one item, and the placeholder supplies it when the list is empty.
    */
   static String items(Choice c) {
      String s = c.getItem(0);
      for (int i = 1; i < c.getItemCount(); i++)
         s += "|" + c.getItem(i);
      return s;
   }

   static void select(Choice c, int i) throws Exception {
      // Choice.select fires no ItemEvent, so one is posted here as a user's pick would produce.
      c.select(i);
      post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(i), ItemEvent.SELECTED));
   }

   static void press(Button b) throws Exception {
      // getActionCommand falls back to the label when no command has been set.
      post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
   }

   /** Queues the event as the toolkit would, and waits until the queue has handled it. */
   static void post(AWTEvent e) throws Exception {
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
      // The empty task is queued behind e, so by the time it has run, the posted event has been
      // dispatched.
      EventQueue.invokeAndWait(() -> {});
   }

   /** Finds the showing window that shows text, types input into its field and presses button. */
   static void answer(String text, String input, String button) throws Exception {
      // Matches by substring, against the dialog title or any label, among showing windows only.
      Window w = await(() -> {
         for (Window o : Window.getWindows())
            if (o.isShowing() && texts(o).contains(text))
               return o;
         return null;
      });
      // Only the window's direct children are searched. Every TextField gets the input, and a null
      // input leaves the fields as they are. The button must match by exact label, and if none
      // matches, nothing is pressed.
      for (Component c : w.getComponents()) {
         if ((c instanceof TextField) && (input != null))
            ((TextField)c).setText(input);
         if ((c instanceof Button) && ((Button)c).getLabel().equals(button))
            press((Button)c);
      }
   }

   static String texts(Container c) {
      // The title is included so that dialogs can be found by title, and the label texts are
      // joined with "|".
      String s = (c instanceof Dialog) ? ((Dialog)c).getTitle() : "";
      for (Component o : c.getComponents())
         if (o instanceof Label)
            s += "|" + ((Label)o).getText();
      return s;
   }

   static Passkeyper mainWindow() throws Exception {
      return await(() -> {
         for (Window w : Window.getWindows())
            if ((w instanceof Passkeyper) && w.isShowing())
               return (Passkeyper)w;
         return null;
      });
   }

   static int exit() throws Exception {
      // Waits for the first exit status of the current run.
      return await(() -> exitStatus);
   }

   static <T> T await(Supplier<T> probe) throws Exception {
      // 200 tries spaced 50 ms apart give the 10 seconds stated below.
      for (int i = 0; i < 200; i++) {
         T found = probe.get();
         if (found != null)
            return found;
         Thread.sleep(50);
      }
      // fail throws, and its generic return type lets it stand as the return value.
      return fail("nothing came within 10 seconds");
   }
}
