/*
 * Checks that UpdateVerifier.verify accepts a jar only while its signature is present and its
 * content is unchanged. SelfUpdateIT also uses sign to produce its signed update jar.
 */
package dimes.state;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class UpdateVerifierTest {

  /**
   * Runs a JDK tool on this process's console and fails the test unless the tool exits with status
   * 0.
   */
  private static void run(String[] command) throws Exception {
    Process process = new ProcessBuilder(command).inheritIO().start();
    assertEquals(0, process.waitFor());
  }

  /**
   * Signs the jar in place with a key made for the purpose.
   */
  static void sign(File jar) throws Exception {
    String bin = System.getProperty("java.home") + "/bin/";
    // The key store sits beside the jar and is made only if absent, so jars signed in one
    // directory share a key.
    File store = new File(jar.getParentFile(), "keys.p12");
    if (!store.exists()) {
      run(new String[] {bin + "keytool", "-genkeypair", "-alias", "update", "-keyalg", "RSA",
          "-dname", "CN=update", "-validity", "2", "-keystore", store.getPath(),
          "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret"});
    }
    run(new String[] {bin + "jarsigner", "-keystore", store.getPath(), "-storepass", "secret",
        jar.getPath(), "update"});
  }

  /**
   * Writes a jar with a single entry and no manifest; jarsigner adds the manifest when signing.
   */
  private static File jar(File dir, String name, String content) throws Exception {
    File file = new File(dir, name);
    JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
    out.putNextEntry(new JarEntry("dimes/Data.txt"));
    out.write(content.getBytes());
    out.close();
    return file;
  }

  @Test
  public void onlyIntactSignedJarsVerify() throws Exception {
    File dir = Files.createTempDirectory("verify").toFile();
    File unsigned = jar(dir, "unsigned.jar", "data");
    File signed = jar(dir, "signed.jar", "data");
    sign(signed);

    // the same entries and signature files, one entry's content changed
    File tampered = new File(dir, "tampered.jar");
    JarFile source = new JarFile(signed);
    JarOutputStream out = new JarOutputStream(new FileOutputStream(tampered));
    Enumeration entries = source.entries();
    while (entries.hasMoreElements()) {
      JarEntry entry = (JarEntry) entries.nextElement();
      out.putNextEntry(new JarEntry(entry.getName()));
      InputStream in = source.getInputStream(entry);
      byte[] bytes = in.readAllBytes();
      in.close();
      out.write(entry.getName().equals("dimes/Data.txt") ? "DATA".getBytes() : bytes);
    }
    out.close();
    source.close();

    assertTrue(UpdateVerifier.verify(signed));
    assertFalse(UpdateVerifier.verify(unsigned));
    assertFalse(UpdateVerifier.verify(tampered));
    // A file that doesn't exist gives false rather than an exception.
    assertFalse(UpdateVerifier.verify(new File(dir, "missing.jar")));
  }
}
