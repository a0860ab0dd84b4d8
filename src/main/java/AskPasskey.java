/*
 * Modal passkey prompt that hides what is typed and shows a third line saying which step it
 * serves; Passkeyper reuses one instance for the create and verify steps. After show() returns the
 * caller reads getPassText(); QUIT clears the field, and an empty result makes the caller exit.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AskPasskey extends Dialog implements ActionListener, KeyListener {
   private Label label1 = null;
   private Label label2 = null;
   private Label label3 = null;
   private TextField passText = null;
   private Button okBut = null, canBut = null;

   private boolean inited = false;

   public AskPasskey(Frame parent) {
      super(parent, "Enter Password", true);
      this.setSize(240, 282);
      this.setLayout(new FlowLayout(FlowLayout.LEFT));

      label1 = new Label("Welcome to passkeyper!");
      label2 = new Label("Enter your passkey to continue");
      label3 = new Label();
      passText = new TextField(24);
      passText.setEchoChar('*');
      okBut = new Button("OK");
      canBut = new Button("QUIT");

      this.add(label1);
      this.add(label2);
      this.add(label3);
      this.add(passText);
      this.add(okBut);
      this.add(canBut);

      okBut.addActionListener(this);
      canBut.addActionListener(this);
      passText.addKeyListener(this);
   }

   /**
    * Clearing the field and resetting inited lets the same dialog be shown again: the verify step
    * starts empty and the field regains focus on the next first paint.
    */
   public void show() {
      if (passText != null)
         passText.setText(null);

      inited = false;

      super.show();
   }

   public void paint(Graphics g) {
      if (!inited) {
         passText.requestFocus();
         inited = true;
      }
      
      super.paint(g);
   }

   /**
    * Sets the step line, such as "Open existing file" or "Verify new password", before show().
    */
   public void setLabel(String label) {
      label3.setText(label);
   }

   public String getPassText() {
      return passText.getText();
   }

   //****************************************************************************
   //                       Stuff from interfaces
   //****************************************************************************
   public void actionPerformed(ActionEvent ae) {
      String str = ae.getActionCommand();

      // QUIT leaves no text, which the caller treats as giving up; OK keeps what was typed.
      if (str.equals("QUIT")) {
         passText.setText(null);
      }

      this.dispose();
   }

   public void keyTyped(KeyEvent ke) {}

   /**
    * Enter is forwarded to the OK button as an action carrying its label.
    */
   public void keyPressed(KeyEvent ke) {
      if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
         okBut.dispatchEvent(new ActionEvent(okBut,
                                             2000,
                                             okBut.getLabel()));
      }
   }

   public void keyReleased(KeyEvent ke) {}

}
