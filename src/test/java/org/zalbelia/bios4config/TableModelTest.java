/*
 * Tests TableModel through a real JTable wired up the way the test helper does it, checking titles
 * after a row removal, a reorder and a click on the title header. The helpers build projects of
 * 16-byte items and are shared with the transfer handler tests.
 */
package org.zalbelia.bios4config;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.junit.Test;

public class TableModelTest {
	static Project project(String... titles) {
		final Project project = new Project();
		for (String title : titles) project.addMegacartItem(project.getCount(), ProjectTest.item(title, 16));
		return project;
	}

	// a table as Gui sets it up, showing the project
	static JTable table(Project project) {
		final Gui gui = new Gui("test");
		// The project is set directly so the model reads this one.
		gui.mProject = project;
		final TableModel model = new TableModel(gui);
		final JTable table = new JTable(model);
		model.setUpColumns(table);
		// The second call runs the tests with the guard against registering the sort listener
		// twice in place.
		model.setUpColumns(table);
		table.setTransferHandler(new TableTransferHandle());
		return table;
	}

	static void assertRows(JTable table, String... titles) {
		assertEquals(titles.length, table.getRowCount());
		for (int row = 0; row < titles.length; row++) {
			assertEquals(titles[row], table.getValueAt(row, TableModel.TITLE_COLUMN));
		}
	}

	@Test
	public void removeRowDeletesTheItem() {
		final JTable table = table(project("A", "B", "C"));
		((TableModel) table.getModel()).removeRow(1);
		assertRows(table, "A", "C");
	}

	@Test
	public void reorderMovesTheItemToTheDropLine() {
		final JTable table = table(project("A", "B", "C", "D"));
		final TableModel model = (TableModel) table.getModel();
		model.reorder(0, 3);
		// For (0, 3), A is removed and inserted at 2 because the drop line shifts up; (3, 0) needs
		// no shift.
		assertRows(table, "B", "C", "A", "D");
		model.reorder(3, 0);
		assertRows(table, "D", "B", "C", "A");
	}

	@Test
	public void clickOnTitleHeaderSorts() {
		final JTable table = table(project("b", "C", "a"));
		// One pixel inside the Title header, so columnAtPoint resolves to TITLE_COLUMN.
		final int x = table.getTableHeader().getHeaderRect(TableModel.TITLE_COLUMN).x + 1;
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(),
				MouseEvent.MOUSE_CLICKED, 0, 0, x, 1, 1, false, MouseEvent.BUTTON1));
		assertRows(table, "a", "b", "C");
	}
}
