/*
 * Moves table rows by drag and imports dropped or pasted files as new project items through the
 * TableModel. A drag carries only the index of the selected row. On import, that index and the
 * drop row go to TableModel.reorder, and the selection is shifted the same way reorder shifts its
 * target. Files are read whole, titled after their name, and inserted one after another from the
 * drop row, stopping at the first one the catalog refuses.
 */
package org.zalbelia.bios4config;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * OS image files dropped on the table become items; a row dragged within the table is moved
 * through the model's reorder.
 */
public class TableTransferHandle extends TransferHandler {
	private static final long serialVersionUID = 1L;

	// the index of a dragged row; a JVM-local flavor, so only this program's table offers it
	static final DataFlavor ROW_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Integer", "Row");

	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// The index is fixed when the drag starts, so later selection changes do not alter which
		// row is moved.
		final Integer row = ((JTable) c).getSelectedRow();
		// with no row selected there is nothing to move
		if (-1 == row) return null;
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { ROW_FLAVOR };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return ROW_FLAVOR.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
				return row;
			}
		};
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// A row move is accepted with whatever drop action the source offers.
		if (support.isDataFlavorSupported(ROW_FLAVOR)) return true;
		if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return false;
		// A file drop is always a copy, so the file manager never deletes the dropped files.
		if (support.isDrop()) {
			// When the source cannot copy, the drop is refused rather than carried out as a move.
			if (0 == (COPY & support.getSourceDropActions())) return false;
			support.setDropAction(COPY);
		}
		return true;
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) return false;

		final JTable table = (JTable) support.getComponent();
		final TableModel model = (TableModel) table.getModel();
		// A paste has no drop location and adds at the end.
		int row = support.isDrop() ?
				((JTable.DropLocation) support.getDropLocation()).getRow() : model.getRowCount();
		try {
			if (support.isDataFlavorSupported(ROW_FLAVOR)) {
				final int from = (Integer) support.getTransferable().getTransferData(ROW_FLAVOR);
				model.reorder(from, row);
				if (row > from) row--;
				table.getSelectionModel().setSelectionInterval(row, row);
				return true;
			}

			@SuppressWarnings("unchecked")
			final List<File> files = (List<File>) support.getTransferable()
					.getTransferData(DataFlavor.javaFileListFlavor);
			for (File file : files) {
				final Item item = new Item();
				// the file's name without its extension
				final String name = file.getName();
				final int last_dot_index = name.lastIndexOf(".");
				// "XL OS.rom" gives "XL OS", and a name with no dot is kept whole.
				item.mTitle = -1 != last_dot_index ? name.substring(0, last_dot_index) : name;
				item.mContent = Files.readAllBytes(file.toPath());
				// row++ puts each file after the previous one, keeping the list order; on a
				// refusal the files already inserted stay and importData still returns true.
				if (!model.insertRow(row++, item)) {
					JOptionPane.showMessageDialog(table,
							"No more than " + Project.MAX_NO_OS + " OS files fit into the catalog",
							null, JOptionPane.ERROR_MESSAGE);
					break;
				}
			}
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			System.out.println(e);
			JOptionPane.showMessageDialog(table, "File can not be read",
					null, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
