/*
 * Drives TableTransferHandle.importData through pastes, which carry no drop location and so always
 * add or move to the end of the table. One test turns two files into items after an existing row
 * and checks their titles, bytes and size text. The other feeds the handler its own row
 * transferable and checks the resulting order and selection.
 */
package org.zalbelia.bios4config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableTransferHandleTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	// a paste, which has no drop location: importData adds at the end
	private static boolean paste(JTable table, Transferable transferable) {
		return table.getTransferHandler().importData(new TransferSupport(table, transferable));
	}

	@Test
	public void filesBecomeItemsInOrder() throws Exception {
		final File first = mFolder.newFile("XL OS.rom");
		// This name has no extension, so the whole name becomes the title.
		final File second = mFolder.newFile("BASIC");
		Files.write(first.toPath(), ProjectTest.item("x", 0x4000).mContent);
		Files.write(second.toPath(), ProjectTest.item("y", 0x2000).mContent);
		final List<File> files = Arrays.asList(first, second);
		final Project project = TableModelTest.project("A");
		final JTable table = TableModelTest.table(project);

		assertTrue(paste(table, new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			// Returns the list for any flavor; importData asks only for the file list flavor here.
			public Object getTransferData(DataFlavor flavor) {
				return files;
			}
		}));
		TableModelTest.assertRows(table, "A", "XL OS", "BASIC");
		assertArrayEquals(Files.readAllBytes(first.toPath()), project.getMegacartItem(1).mContent);
		assertArrayEquals(Files.readAllBytes(second.toPath()), project.getMegacartItem(2).mContent);
		// 0x4000 bytes is 16384, which binary units show as 16.0 KiB.
		assertEquals("16.0 KiB", table.getValueAt(1, TableModel.SIZE_COLUMN));
	}

	@Test
	public void rowTransferReachesReorder() {
		final JTable table = TableModelTest.table(TableModelTest.project("A", "B", "C"));
		table.setRowSelectionInterval(0, 0);
		final TableTransferHandle handle = (TableTransferHandle) table.getTransferHandler();
		// The paste targets row 3, the end, so reorder(0, 3) puts A last and the selection follows
		// it to row 2.
		assertTrue(paste(table, handle.createTransferable(table)));
		TableModelTest.assertRows(table, "B", "C", "A");
		assertEquals(2, table.getSelectedRow());
	}
}
