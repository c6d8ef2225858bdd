package org.zalbelia.bios4config;

/**
 * Interface should be implemented by models that support drag and drop reordering of rows.
 *
 */
public interface Reorderable {
	/**
	 * Called when a row is moved by drag and drop, from fromIndex to toIndex.
	 */
	void reorder(int fromIndex, int toIndex);
}
