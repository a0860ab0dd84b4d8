/*
 * Closing the main window exits with status 1 and saves nothing.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MyWindowAdapter extends WindowAdapter {
   public void windowClosing(WindowEvent we) {
      System.exit(1);
   }
}
