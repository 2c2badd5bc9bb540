/*
 * Tests the split storage of LayoutContainer. Each layout's metadata goes as an XML element
 * through a PrintWriter, and its config bytes go to a separate binary stream. readLayout joins an
 * element back to its bytes. The first test writes two layouts and reads them back in the same
 * order. The second test expects null when the stream holds fewer bytes than the element's length.
 */
package dimes.gui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class LayoutContainerTest {

  @Test
  public void layoutsReadBackInWrittenOrder() throws Exception {
    LayoutContainer first = new LayoutContainer("first", new byte[] {1, 2, 3});
    LayoutContainer second = new LayoutContainer("second", new byte[] {4, 5});
    File bin = File.createTempFile("layouts", ".bin");
    bin.deleteOnExit();
    StringWriter meta = new StringWriter();
    PrintWriter writer = new PrintWriter(meta);
    writer.println("<layouts>");
    FileOutputStream out = new FileOutputStream(bin);
    first.writeMetaData(writer);
    assertTrue(first.writeBinData(out));
    second.writeMetaData(writer);
    assertTrue(second.writeBinData(out));
    out.close();
    writer.println("</layouts>");
    writer.flush();

    // Both layouts read from one stream in the order written, so readSecond gets {4, 5} only if
    // readFirst took exactly three bytes.
    List elems = DocumentHelper.parseText(meta.toString()).getRootElement().elements(LayoutContainer.LAYOUT_TAG);
    FileInputStream in = new FileInputStream(bin);
    LayoutContainer readFirst = LayoutContainer.readLayout((Element) elems.get(0), in);
    LayoutContainer readSecond = LayoutContainer.readLayout((Element) elems.get(1), in);
    in.close();
    assertEquals("first", readFirst.name);
    assertArrayEquals(new byte[] {1, 2, 3}, readFirst.config);
    assertEquals("second", readSecond.name);
    assertArrayEquals(new byte[] {4, 5}, readSecond.config);
  }

  @Test
  public void shortStreamGivesNull() throws Exception {
    File bin = File.createTempFile("layouts", ".bin");
    bin.deleteOnExit();
    FileOutputStream out = new FileOutputStream(bin);
    out.write(new byte[] {1, 2});
    out.close();
    // The element claims five bytes but the file holds two, so the read comes up short and null is
    // expected.
    Element meta = DocumentHelper.parseText(
        "<layout><name>short</name><length>5</length></layout>").getRootElement();
    FileInputStream in = new FileInputStream(bin);
    assertNull(LayoutContainer.readLayout(meta, in));
    in.close();
  }
}
