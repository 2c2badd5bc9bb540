/*
 * Checks that PropertiesBean writes set values back to its file, and which values it accepts.
 */
package dimes.util.properties;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class PropertiesBeanTest {

  @Test
  public void setValueIsReadBackAfterFreshInit() throws Exception {
    File file = File.createTempFile("props", ".xml");
    file.deleteOnExit();
    FileWriter writer = new FileWriter(file);
    writer.write("<properties><init><policies><comm><useProxy>false</useProxy></comm></policies></init></properties>");
    writer.close();

    PropertiesBean.init(file.getPath());
    assertEquals("false", PropertiesBean.getProperty("init.policies.comm.useProxy"));
    PropertiesBean.setProperty("init.policies.comm.useProxy", "true");
    // proxyHost is not yet in the file, so this adds a new key.
    PropertiesBean.setProperty("init.policies.comm.proxyHost", "127.0.0.1");

    // Loading the same file again reads only what is on disk, so the values must have been saved
    // by setProperty.
    PropertiesBean.init(file.getPath());
    assertEquals("true", PropertiesBean.getProperty("init.policies.comm.useProxy"));
    assertEquals("127.0.0.1", PropertiesBean.getProperty("init.policies.comm.proxyHost"));
    try {
      // A key absent from the file throws NoSuchPropertyException rather than returning null.
      PropertiesBean.getProperty("init.policies.missing");
      fail("missing key must throw");
    } catch (PropertiesBean.NoSuchPropertyException expected) {
    }
  }

  @Test
  public void validValuesHoldNoXmlCharacters() {
    assertTrue(PropertiesBean.isValidValue(""));
    assertTrue(PropertiesBean.isValidValue("proxy.example"));
    assertFalse(PropertiesBean.isValidValue(null));
    // The empty string is valid, but null and any value with <, > or & are not.
    assertFalse(PropertiesBean.isValidValue("a<b"));
    assertFalse(PropertiesBean.isValidValue("a>b"));
    assertFalse(PropertiesBean.isValidValue("a&b"));
  }
}
