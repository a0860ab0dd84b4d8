// Stand-in for the BlowfishJ library: only what Passkeyper calls. It hands the work on to the
// JDK's own Blowfish cipher (CBC, PKCS5 padding), keyed by the SHA-1 digest of the passkey, and
// writes a random 8-byte IV ahead of the encrypted data.
package BlowfishJ;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishOutputStream extends CipherOutputStream {
   public BlowfishOutputStream(String passkey, OutputStream out)
         throws IOException, GeneralSecurityException {
      super(out, cipher(Cipher.ENCRYPT_MODE, passkey, writeIv(out)));
   }

   private static byte[] writeIv(OutputStream out) throws IOException {
      byte[] iv = new byte[8];
      new SecureRandom().nextBytes(iv);
      out.write(iv);
      return iv;
   }

   static Cipher cipher(int mode, String passkey, byte[] iv) throws GeneralSecurityException {
      byte[] key = MessageDigest.getInstance("SHA-1")
                                .digest(passkey.getBytes(StandardCharsets.UTF_8));
      Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
      cipher.init(mode, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(iv));
      return cipher;
   }
}
