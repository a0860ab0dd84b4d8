/*
 * Modal dialog asking for a new entry's name. show() blocks until OK, Cancel or Enter disposes it,
 * then the caller reads getItemText(), and an empty result means nothing is added.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AddNewItem extends Dialog implements ActionListener, KeyListener {
   private TextField addEntry = null;
   private Button addOk = null, addCancel = null;

   /**
    * Set on the first paint so focus moves to the text field once, not on every repaint; it is
    * never reset, so each instance serves one prompt.
    */
   private boolean inited = false;

   public AddNewItem(Frame parent) {
      super(parent, "Add New Item", true);
      this.setSize(240, 90);
      this.setLayout(new FlowLayout(FlowLayout.LEFT));

      addEntry = new TextField(24);
      addOk = new Button("OK");
      addCancel = new Button("Cancel");

      this.add(addEntry);
      this.add(addOk);
      this.add(addCancel);

      addOk.addActionListener(this);
      addCancel.addActionListener(this);
      addEntry.addKeyListener(this);
   }

   public String getItemText() {
      return addEntry.getText();
   }

   public void paint(Graphics g) {
      if (!inited) {
         addEntry.requestFocus();
         inited = true;
      }
      
      super.paint(g);
   }

   //****************************************************************************
   //                       Stuff from interfaces
   //****************************************************************************
   public void actionPerformed(ActionEvent ae) {
      String str = ae.getActionCommand();

      if (str.equals("Cancel")) {
         // Clearing the text is how Cancel is told apart from OK; either way the dialog closes.
         addEntry.setText(null);
      }

      this.dispose();
   }

   public void keyTyped(KeyEvent ke) {}

   public void keyPressed(KeyEvent ke) {
      // Enter sends an action event to the OK button whose command is the OK label, which
      // actionPerformed handles by keeping the text and closing.
      if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
         addOk.dispatchEvent(new ActionEvent(addOk,
                                             2000,
                                             addOk.getLabel()));
      }
   }

   public void keyReleased(KeyEvent ke) {}

}
