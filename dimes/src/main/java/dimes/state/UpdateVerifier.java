package dimes.state;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Checks an update archive before it is run.
 */
public class UpdateVerifier {

  /**
   * @param aJar the archive
   * @return true only for a jar whose every entry outside
   *         <code>META-INF/</code> is signed and whose signatures check;
   *         false for unsigned, tampered or unreadable files.
   */
  public static boolean verify(File aJar) {
    try {
      JarFile jar = new JarFile(aJar, true);
      try {
        boolean signed = false;
        byte[] buffer = new byte[8192];
        Enumeration entries = jar.entries();
        while (entries.hasMoreElements()) {
          JarEntry entry = (JarEntry) entries.nextElement();
          // reading the whole entry checks its digest against the signature
          InputStream in = jar.getInputStream(entry);
          while (in.read(buffer) != -1) {
          }
          in.close();
          if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
            continue;
          }
          CodeSigner[] signers = entry.getCodeSigners();
          if (signers == null || signers.length == 0) {
            return false;
          }
          signed = true;
        }
        return signed;
      } finally {
        jar.close();
      }
    } catch (IOException e) {
      return false;
    } catch (SecurityException e) {
      return false;
    }
  }
}
