/*
 * Builds the main window: a single-selection table whose TableModel receives this Gui, plus a
 * Generate button that has the shared Project write its output files. Rows are moved by drag and
 * drop through TableTransferHandle and deleted with the Delete key, both acting through the table
 * model. createAndShow creates the Project, so getProject returns null until it has run.
 */
package org.zalbelia.bios4config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class Gui {
	final static boolean SI_UNIT = false;
	final static String BIOS4CONFIG_FILE_TYPE = "Bios4Config project";
	final static String BIOS4CONFIG_FILE_SUFFIX = "bcp";

	private static final int WINDOW_WIDTH = 500;
	private static final int WINDOW_HEIGHT = 200;

    private JFrame mFrame;
    private JScrollPane mPane;
    private TableModel mTableModel;
    private JTable mTable;
    private String mAppName;
    private JButton mGenerate;

	/**
	 * Package-visible and null until createAndShow assigns it.
	 */
	Project mProject;

	Gui(String appName) {
		mAppName = appName;
	}

	Project getProject() {
		return mProject;
	}

	void createAndShow() {
        mProject = new Project();

		//Create and set up the window.
        mFrame = new JFrame(mAppName);

        
        mGenerate = new JButton("Generate");
        mGenerate.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty project writes nothing, so the save dialog never opens for it.
				if (0 == mProject.getCount()) return;

				JFileChooser fc = new JFileChooser();
				// The chooser proposes the default base name B4C.
				final String proposed_file_name = Project.FILE_NAME_B4C;
				fc.setSelectedFile(new File(proposed_file_name));
				
				if (JFileChooser.APPROVE_OPTION ==
						fc.showSaveDialog(mFrame)) {					
					// We will save a couple of files.
					// Cut off the original name and we'll add name extensions 
					String file_path_without_suffix = fc.getSelectedFile().getPath();
					// The suffix is cut only when the last dot lies in the file name itself:
					// "out.rom" becomes "out", while "dir.v2/out" (dot at 3, separator at 6 on
					// Unix) and "B4C" (no dot, -1 vs -1) stay whole.
					final int last_dot_index = file_path_without_suffix.lastIndexOf(".");
					if (last_dot_index > file_path_without_suffix.lastIndexOf(File.separator)) {
						file_path_without_suffix = 
							file_path_without_suffix.substring(0, last_dot_index);
					}		
					try {
						// Both files share this base path, with .ROM and .ATR appended, as the
						// message below reports.
						mProject.generate(file_path_without_suffix);
						JOptionPane.showMessageDialog(mFrame,
								file_path_without_suffix + Project.FILE_SUFFIX_ATR +
								System.getProperty("line.separator") +
								file_path_without_suffix + Project.FILE_SUFFIX_ROM +
								System.getProperty("line.separator") + "Generated",
								null, JOptionPane.INFORMATION_MESSAGE);					
					} catch (IOException ioe) {
						// Any IOException from generate, such as images that overflow the OS area
						// or a template that cannot be read, ends up here.
						System.out.println(ioe);
						JOptionPane.showMessageDialog(mFrame,
								"File can not be generated",
								null, JOptionPane.ERROR_MESSAGE);
					}
				}						
			}
        	
        });
        
        // Create table
        mTableModel = new TableModel(this);        
        mTable = new JTable(mTableModel);
        mTableModel.setUpColumns(mTable);
        // The preferred viewport size decides the table's share of the window once pack runs.
        mTable.setPreferredScrollableViewportSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
        mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // INSERT_ROWS makes drops land between rows, so a dragged row is moved to a new position
        // rather than dropped onto an existing one.
        mTable.setDragEnabled(true);
        mTable.setDropMode(DropMode.INSERT_ROWS);
        mTable.setFillsViewportHeight(true);
        mTable.setTransferHandler(new TableTransferHandle());
        mTable.getTableHeader().setReorderingAllowed(false);
        mTable.setIntercellSpacing(new Dimension(5,5));
        mTable.setRowHeight(25);
        
		// WHEN_FOCUSED means Delete only acts while the table has keyboard focus.
		int condition = JComponent.WHEN_FOCUSED;
		final InputMap inputMap = mTable.getInputMap(condition);
		final ActionMap actionMap = mTable.getActionMap();
		
		final String DELETE = "Delete";
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DELETE);
		actionMap.put(DELETE, new AbstractAction () {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
                // An empty table has no row to remove.
                if (0 == mTableModel.getRowCount()) return;
            
                int selectedRow = mTable.getSelectedRow(); 
                mTableModel.removeRow(selectedRow);
                // Deleting the last row moves the selection up one: removing index 4 of 5 rows
                // leaves 4 rows, 4 >= 4, so index 3 is selected.
                if (selectedRow >= mTableModel.getRowCount()) selectedRow--;
                mTable.getSelectionModel().setSelectionInterval(0, selectedRow);
            }
		});
 

        mPane = new JScrollPane(mTable);
        mFrame.add(mPane, BorderLayout.CENTER);
        
        JPanel south_panel = new JPanel();
        south_panel.setBorder(BorderFactory.createEtchedBorder());
        south_panel.add(mGenerate);
        mFrame.add(south_panel, BorderLayout.PAGE_END);
                
        // Closing the window ends the whole program.
        mFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
		mFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
			}
		});
		
        mTableModel.setUpColumns(mTable);
		mTable.setToolTipText("Drag & Drop");
        // pack sizes the frame from its components' preferred sizes, including the 500x200 table
        // viewport.
        mFrame.pack();
        mFrame.setVisible(true);
    }
}
