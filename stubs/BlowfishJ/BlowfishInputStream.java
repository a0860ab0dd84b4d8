// Stand-in for the BlowfishJ library: only what Passkeyper calls. It reads the 8-byte IV that
// BlowfishOutputStream wrote and decrypts the rest with the JDK's own Blowfish cipher.
package BlowfishJ;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class BlowfishInputStream extends CipherInputStream {
   public BlowfishInputStream(String passkey, InputStream in)
         throws IOException, GeneralSecurityException {
      super(in, BlowfishOutputStream.cipher(Cipher.DECRYPT_MODE, passkey, in.readNBytes(8)));
   }
}
