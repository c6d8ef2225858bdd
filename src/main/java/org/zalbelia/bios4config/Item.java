/*
 * Pairs a catalog title with its raw image bytes.
 */
package org.zalbelia.bios4config;

import java.io.Serializable;

public class Item implements Serializable {
	private static final long serialVersionUID = -6326939198836178484L;
	String  mTitle;
    byte[]  mContent;
}
