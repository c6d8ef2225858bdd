/*
 * Adapts the Gui's current Project to a two-column Swing table of title and formatted size. It
 * reads the project afresh on every call, so the rows show the project's present order. Every
 * change goes to the project first and only then fires the matching table event, so the JTable
 * re-reads counts and cells that already hold. setUpColumns must be called on the JTable showing
 * this model before a header click can sort.
 */
package org.zalbelia.bios4config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The table shows the items of the Gui's Project, in the Project's own order; the model keeps no
 * copy of them.
 */
public class TableModel extends AbstractTableModel implements Reorderable {
	private static final long serialVersionUID = 1L;

	/**
	 * These are column indexes into COLUMN_NAMES; getValueAt treats any column other than
	 * TITLE_COLUMN as the size column.
	 */
	static final int TITLE_COLUMN = 0;
	static final int SIZE_COLUMN  = 1;
	private static final String[] COLUMN_NAMES = { "Title", "Size" };
	private static final int TITLE_WIDTH = 400;
	private static final int SIZE_WIDTH  = 100;

	private Gui mGui;

	// A click on the Title header sorts the items by title.
	private final MouseListener mSortListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			JTableHeader header = (JTableHeader) e.getSource();
			if (TITLE_COLUMN == header.columnAtPoint(e.getPoint())) {
				mGui.getProject().sort();
				// Any row may move, so the whole table is told its data changed rather than a row
				// range.
				fireTableDataChanged();
			}
		}
	};

	TableModel(Gui gui) {
		mGui = gui;
	}

	// Sets widths, right-aligns the size and registers the sort click; calling it again changes
	// nothing.
	void setUpColumns(JTable table) {
		final TableColumnModel columns = table.getColumnModel();
		columns.getColumn(TITLE_COLUMN).setPreferredWidth(TITLE_WIDTH);
		columns.getColumn(SIZE_COLUMN).setPreferredWidth(SIZE_WIDTH);
		final DefaultTableCellRenderer right = new DefaultTableCellRenderer();
		right.setHorizontalAlignment(SwingConstants.RIGHT);
		columns.getColumn(SIZE_COLUMN).setCellRenderer(right);

		final JTableHeader header = table.getTableHeader();
		// Removing before adding keeps at most one registration of this listener, so one click
		// sorts only once even after repeated calls.
		header.removeMouseListener(mSortListener);
		header.addMouseListener(mSortListener);
	}

	@Override
	public int getRowCount() {
		return mGui.getProject().getCount();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		final Item item = mGui.getProject().getMegacartItem(row);
		if (TITLE_COLUMN == column) return item.mTitle;
		return humanReadableSize(item.mContent.length);
	}

	// e.g. 16384 bytes give "16.0 KiB", or "16.4 kB" with SI units
	static String humanReadableSize(long bytes) {
		final int unit = Gui.SI_UNIT ? 1000 : 1024;
		// Below one unit there is no prefix, which also keeps exp at least 1 further down.
		if (bytes < unit) return bytes + " B";
		// exp counts the whole powers of unit in bytes: 16384 at 1024 gives a log ratio of 1.4, so
		// exp is 1 and the prefix is charAt(0).
		final int exp = (int) (Math.log(bytes) / Math.log(unit));
		final String prefix = (Gui.SI_UNIT ? "kMGT" : "KMGT").charAt(exp - 1) + (Gui.SI_UNIT ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
	}

	// Return value: false when the catalog is full and the item was not added.
	boolean insertRow(int row, Item item) {
		// The project decides whether the item fits, and the table event is fired only for a row
		// that was really added.
		if (!mGui.getProject().addMegacartItem(row, item)) return false;
		fireTableRowsInserted(row, row);
		return true;
	}

	void removeRow(int row) {
		mGui.getProject().removeMegacartItem(row);
		fireTableRowsDeleted(row, row);
	}

	// toIndex is the drop line, counted before the move: the item lands where that line was.
	@Override
	public void reorder(int fromIndex, int toIndex) {
		final Project project = mGui.getProject();
		// Removing the item first shifts later rows up by one, so a drop line below the source
		// moves up too: reorder(0, 3) on A B C D inserts at 2 and gives B C A D.
		if (toIndex > fromIndex) toIndex--;
		project.addMegacartItem(toIndex, project.removeMegacartItem(fromIndex));
		fireTableDataChanged();
	}
}
