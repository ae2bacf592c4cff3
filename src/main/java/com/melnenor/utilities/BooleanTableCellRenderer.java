package com.melnenor.utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows a boolean value, or its text "true"/"false", as a
 * ticked or empty box.  Row selection colours are kept as in any other cell.
 */
public class BooleanTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * The two icons hold no state beyond the tick, so one shared instance of each serves every
	 * cell.
	 */
	private static final Icon TICKED = new BoxIcon(true);
	private static final Icon EMPTY = new BoxIcon(false);

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass call applies the selection, focus and font settings. The text is then
		// cleared so only the icon shows.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText("");
		// Only text that reads "true" once trimmed, in any case, ticks the box. Null and every
		// other value give the empty box.
		setIcon(value != null && Boolean.valueOf(value.toString().trim()).booleanValue() ? TICKED : EMPTY);
		return this;
	}

	/** A small check box, drawn in the label's foreground colour. */
	private static class BoxIcon implements Icon {
		private final boolean ticked;

		private BoxIcon(boolean ticked) {
			this.ticked = ticked;
		}

		public int getIconWidth() {
			return 13;
		}

		public int getIconHeight() {
			return 13;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color old = g.getColor();
			// The label's foreground follows the row selection, so the box stays visible on
			// selected rows.
			g.setColor(c.getForeground());
			g.drawRect(x, y, 12, 12);
			if (ticked) {
				g.drawLine(x + 3, y + 6, x + 5, y + 9);
				g.drawLine(x + 3, y + 7, x + 5, y + 10);
				g.drawLine(x + 5, y + 9, x + 9, y + 3);
				g.drawLine(x + 5, y + 10, x + 9, y + 4);
			}
			g.setColor(old);
		}
	}
}
