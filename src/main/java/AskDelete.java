/*
 * Modal yes/no confirmation before an entry is deleted; the caller shows it and, once it is
 * disposed, reads isSure().
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AskDelete extends Dialog implements ActionListener {
   private Label label = null;
   private Button yesBut = null, noBut = null;
   /**
    * Starts false and only Yes sets it, so anything but Yes leaves a refusal; it is never reset,
    * so one instance answers one question.
    */
   private boolean sure = false;

   public AskDelete(Frame parent) {
      super(parent, "Are you sure?", true);

      this.setSize(240, 120);
      this.setLayout(new FlowLayout(FlowLayout.LEFT));

      label = new Label("Are you sure you want to delete entry?");
      yesBut = new Button("Yes");
      noBut = new Button("No");

      this.add(label);
      this.add(yesBut);
      this.add(noBut);

      yesBut.addActionListener(this);
      noBut.addActionListener(this);
   }

   public boolean isSure() {
      return sure;
   }

   public void actionPerformed(ActionEvent ae) {
      String str = ae.getActionCommand();

      if (str.equals("Yes"))
         sure = true;

      this.dispose();
   }

}
