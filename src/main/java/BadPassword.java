/*
 * Modal error notice with a fixed first line and a second line holding the reason passed in, such
 * as an exception's text or a mismatch message; it closes on OK, and Passkeyper exits after each
 * such notice.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BadPassword extends Dialog implements ActionListener {
   private Label label1 = null;
   private Label label2 = null;
   private Button okBut = null;

   public BadPassword(Frame parent, String reason) {
      super(parent, "Bad Password", true);
      this.setSize(240, 282);
      this.setLayout(new FlowLayout(FlowLayout.LEFT));

      label1 = new Label("Invalid password...");
      label2 = new Label(reason);
      okBut = new Button("OK");

      this.add(label1);
      this.add(label2);
      this.add(okBut);

      okBut.addActionListener(this);
   }

   /**
    * Replaces the reason line set in the constructor.
    */
   public void setLabel(String label) {
      label2.setText(label);
   }

   //****************************************************************************
   //                       Stuff from interfaces
   //****************************************************************************
   public void actionPerformed(ActionEvent ae) {
      this.dispose();
   }

}
