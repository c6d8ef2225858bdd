/*
 * Starts the program by scheduling run on the Swing event thread, which builds the Bios4Config
 * window and shows it.
 */
package org.zalbelia.bios4config;

import javax.swing.SwingUtilities;

public class Application implements Runnable {
    public static void main(String args[]) {
    	try {
            SwingUtilities.invokeLater(new Application());
        } catch (Exception e) {
        	System.out.println(e);
		}
    }

	public void run() {
		Gui gui = new Gui("Bios4Config");
		gui.createAndShow();
	}
}
