/*
 * Holds one stored entry: the site name used for sorting and display, plus user name, password and
 * notes; every field stays null until set.
 */
import java.io.Serializable;

public class EntryVO implements Serializable {
   private String entry;
   private String username;
   private String password;
   private String notes;

   //************************************************************************** 
   //                    Setters and getters for object properties
   //**************************************************************************
   void setEntry(String entry) {
      // An entry made by Add has only this field set until Update fills the rest.
      this.entry = entry;
   }

   void setUsername(String username) {
      this.username = username;
   }

   void setPassword(String password) {
      this.password = password;
   }

   void setNotes(String notes) {
      this.notes = notes;
   }

   String getEntry() {
      return this.entry;
   }

   String getUsername() {
      return this.username;
   }

   String getPassword() {
      return this.password;
   }

   String getNotes() {
      return this.notes;
   }

}
