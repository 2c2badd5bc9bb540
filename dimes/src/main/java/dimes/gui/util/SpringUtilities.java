package dimes.gui.util;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for containers laid out by a {@link SpringLayout}.
 */
public class SpringUtilities {

  /**
   * Lays the children of parent, added row by row, out in a grid of rows and
   * cols: each column as wide as its widest child, each row as high as its
   * highest child.
   *
   * @param parent a container whose layout is a SpringLayout, holding rows * cols children
   * @param initialX x of the first column
   * @param initialY y of the first row
   * @param xPad space between columns
   * @param yPad space between rows
   */
  public static void makeCompactGrid(Container parent, int rows, int cols,
      int initialX, int initialY, int xPad, int yPad) {
    SpringLayout layout = (SpringLayout) parent.getLayout();

    Spring x = Spring.constant(initialX);
    for (int c = 0; c < cols; c++) {
      Spring width = Spring.constant(0);
      for (int r = 0; r < rows; r++) {
        width = Spring.max(width, layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
      }
      for (int r = 0; r < rows; r++) {
        SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(r * cols + c));
        constraints.setX(x);
        constraints.setWidth(width);
      }
      x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
    }

    Spring y = Spring.constant(initialY);
    for (int r = 0; r < rows; r++) {
      Spring height = Spring.constant(0);
      for (int c = 0; c < cols; c++) {
        height = Spring.max(height, layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
      }
      for (int c = 0; c < cols; c++) {
        SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(r * cols + c));
        constraints.setY(y);
        constraints.setHeight(height);
      }
      y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
    }

    // The parent ends after the last column and row.
    SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
    parentConstraints.setConstraint(SpringLayout.SOUTH, y);
    parentConstraints.setConstraint(SpringLayout.EAST, x);
  }
}
