package dimes.gui;

import dimes.util.logging.Loggers;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import org.dom4j.Element;

// The class represents a generic container for a layout configuration.

// The intended use of the class is saving and reading layout confiurations.

// The meta-data of each configuration (its name and length) is written as
// textual tags:

//   <layout>
//   <name>
//   	<name of configuration>
//   </name>
//   <length>
//   	<length of configuration>
//   </length>
//   </layout>

// while the configuration data itself is written as raw binary data.
// Thus, in order to read a configuration, the reader has to access
// both the textual meta-data and the binary data.

class LayoutContainer {

  // Name of layout
  public String name;

  // The layout's data
  public byte config[];

  private Logger logger;

  public static final String LAYOUT_TAG = "layout";
  public static final String NAME_TAG = "name";
  public static final String LENGTH_TAG = "length";

  // Constructs a new layout container given a
  //  name for the configuration
  //  the configuration data
  public LayoutContainer(String aName, byte[] aConfig) {
    name = aName;
    config = aConfig;
    logger = Loggers.getLogger(getClass());
  }

  // Private - use readLayout
  // The second constructor is private. In order to instantiate a layout container
  // based on a layout meta-data tag and a binary file - the static readLayout()
  // method should be used.A read exception is not passed
  // on since in this application an error during the construction of
  // a layout container is not something essential and should not cause
  // failure of the entire process. Therefore a null pointer is returned
  // in case it is impossible to create a layout container on top of the
  // given setup.
  private LayoutContainer() {
    logger = Loggers.getLogger(getClass());
  }

  // constructs a layout container based on the XML meta data of the
  // configuration, and on a binary file. The binary file should pointer to the first
  // byte of the actual data source.
  public static LayoutContainer readLayout(Element layoutElem,
                                           FileInputStream stream) {
    // readLayout uses the private constructor, so name and config stay unset until read fills
    // them; any failure yields null rather than a half-filled container.
    LayoutContainer aLayout = new LayoutContainer();
    try {
      if (!aLayout.read(layoutElem, stream)) {
        return null;
      }
    } catch (IOException e) {
      Loggers.getLogger(LayoutContainer.class).warning(e.toString());
      return null;
    }
    return aLayout;
  }

  // Reads the layout name and length from the meta-data element and the
  // configuration data from the binary stream. Returns false if the number
  // of bytes read differs from the expected length.
  private boolean read(Element layoutMetaElem,
                    FileInputStream binStream) throws IOException {
    boolean success = true;

    // meta-data
    name = layoutMetaElem.elementText(NAME_TAG).trim();

    // reading length of layout
    int length;
    // trim is needed because writeMetaData puts each value on its own tab-indented line, so the
    // element text carries the surrounding newlines and tab.
    String lengthString = layoutMetaElem.elementText(LENGTH_TAG).trim();
    length = (Integer.parseInt(lengthString));

    // pass on settings data
    config = new byte[length];
    // One read call may return fewer than length bytes, or -1 at end of stream; both count as a
    // mismatch. The stream is left after the bytes consumed, so layouts must be read in the order
    // their data was written.
    int byteNum = binStream.read(config);
    if (byteNum != config.length) {
      success = false;
      logger.warning(new StringBuffer("size mismatch between layout data ")
                        .append("legth (").append(length).append(") and ")
                        .append("number of bytes read (").append(byteNum)
                        .append(").").toString());
    }
    return success;
  }

  // writes a layout's meta-data to a text file PrintWriter
  public void writeMetaData(PrintWriter writer) {
    logger.finest(new StringBuffer("writing layout: ").append(name)
                     .append(", with ")
                     .append(config.length).append(" bytes.").toString());
    // The length written here is what read later takes from the binary stream, so writeBinData
    // must write this same config array for this layout, in the same order.
    writer.println("<" + LAYOUT_TAG + ">");
    writer.println("<" + NAME_TAG + ">");
    writer.println("\t" + name);
    writer.println("</" + NAME_TAG + ">");
    writer.println("<" + LENGTH_TAG + ">");
    writer.println("\t" + config.length);
    writer.println("</" + LENGTH_TAG + ">");
    writer.println("</" + LAYOUT_TAG + ">");
  }

  // writes layout data to a binary stream
  public boolean writeBinData(FileOutputStream stream) {
    boolean success = true;
    try {
      stream.write(config);
    } catch (IOException e) {
      logger.warning(e.toString());
      success = false;
    }
    return success;
  }

}
