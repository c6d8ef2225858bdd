package org.zalbelia.bios4config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// This class represents a collection of MEGAcart OS files
// combined into a single 512KB ROM-file and an ATR image.
// Layout of the ROM-file:
// The first 256KB is the catalog. It holds the titles of all items, 12 bytes each,
// padded with spaces. The rest of the catalog is filled with 0xFF.
// The second 256KB holds the ROM/OS data of all items, one after another.
// The rest of it is filled with 0xFF. The maximum number of ROM/OS files is 16.
// Total size of all ROM/OS files can not exceed 256KB.
public class Project {
	
	// maximum length of a title in the catalog
	static final int MAX_TITLE_LEN         = 12;
	/**
	 * At most 16 titles of 12 bytes each, so the catalog uses at most 192 of its 256KB.
	 */
	static final int MAX_NO_OS             = 16;           // max no of OS images/catalog entries
	static final int ROM512K_FILE_SIZE     = 0x80000;      // 512KB
	/**
	 * The template ATR must hold exactly this many bytes, or loading it fails.
	 */
	static final int ATR_512K_SIZE         = 1047952;      // ATR file size
	static final int MEMORY_BANK_SIZE      = 0x4000;       // 16KB
	/**
	 * ROM bytes go in from here in 253-byte runs, each followed by 3 skipped bytes.
	 */
	static final int START_ADDR_OF_ROM_IN_1MB_ATR = 94864; // file offset where the ROM image starts in the ATR

	static final int APP_BYTES_PER_SECTOR  = 253;
	static final int DOS_BYTES_PER_SECTOR  = 3;
	static final int START_ADDRESS         = 0x8000;
	static final String FILE_NAME_TEMPLATE_512K_ATR = "master1.atr";
	static final String FILE_NAME_B4C      = "B4C";        // default name of the generated files
	static final String FILE_SUFFIX_ROM    = ".ROM";        // contains the catalog and all ROM/OS images
	static final String FILE_SUFFIX_ATR    = ".ATR";        // contains a complete master-atr-file, with all images included
	static final String ASCII_ENCODING     = "ASCII";       // encoding of all texts
	static final byte ASCII_SPACE          = 0x20;          // white space char in ascii
	static final byte FILL_BYTE           = (byte)0xFF;    // filler byte for storage areas

	static final int OS10K_FILE_SIZE      = 0x2800;       // file size of standard OS image files
	static final int OS16K_FILE_SIZE      = 0x4000;       // file size of standard OS image files
	
	static final int ATR_OFFSET           = 0xF0;
	
	// offset and sizes in the ROM image
	static final int TABLE_OF_CONTENTS_SIZE = 0x40000;    // the directory with all entries
	static final int OS_TABLE_SIZE          = 0x40000;    // area for the OS images

	/**
	 * List order is the order of both the catalog entries and the OS images in the ROM.
	 */
	List<Item> mItems = new ArrayList<Item>();
	/**
	 * Always equals the sum of mContent lengths of all items.
	 */
	private int mCurrentOSBytes = 0;
	private static byte[] s512KATR = null;

	/**
	 * The template is loaded once and cached for all Project instances. Each generate overwrites
	 * the same ROM region of it, so later runs fully replace earlier ROM data.
	 */
	private byte[] getATR() throws IOException {
		if (null == s512KATR) {    
			final byte[] atr = new byte[ATR_512K_SIZE];
			InputStream is = ClassLoader.getSystemResourceAsStream(FILE_NAME_TEMPLATE_512K_ATR);
			// fall back to the file system if the template is not on the class path
			
			if (null == is) {
				is = new FileInputStream(FILE_NAME_TEMPLATE_512K_ATR);
			}
			else
				is = new BufferedInputStream(is);
			try {
				if (ATR_512K_SIZE != is.read(atr, 0, ATR_512K_SIZE))
					throw new IOException("Loading " + FILE_NAME_TEMPLATE_512K_ATR + " failed");
			}
			finally { if (null != is) is.close(); }
			s512KATR = atr;
		}
		return s512KATR;
	}
	
	Project() {
	}

	// here's where the ROM and the ATR are generated
	public void generate(String file_path_without_suffix) throws IOException {
		
		FileOutputStream fos = null;
		try {
			int atr_index = START_ADDR_OF_ROM_IN_1MB_ATR;
			
			// store the ROM 
			final ByteArrayOutputStream bos = new ByteArrayOutputStream(ROM512K_FILE_SIZE);
			// The catalog must come first and fills exactly 256KB, so the OS images start at
			// offset 0x40000.
			tableOfContents2Rom(bos, mItems);
			OSFiles2Rom(bos, mItems);	
			final byte[] bios4config = bos.toByteArray();
			
			fos = new FileOutputStream(file_path_without_suffix + FILE_SUFFIX_ROM);
		    fos.write(bios4config, 0, ROM512K_FILE_SIZE);
		    fos.close();
		    			
			// store ATR
		    final ByteArrayInputStream bis = new ByteArrayInputStream(bios4config, 0, ROM512K_FILE_SIZE);
			fos = new FileOutputStream(file_path_without_suffix + FILE_SUFFIX_ATR);
			
			// fill in the sectors within the ATR
			// the ROM sectors is what we start with
			int bytes_read = 0;
			// Each 256-byte sector takes 253 ROM bytes, and the next 3 bytes keep their template
			// values. The 512KB ROM needs 2073 sectors, ending near offset 94864 + 524288 + 2073*3
			// = 625371, inside the template. At end of data read returns -1; the index is not used
			// after that.
			while (-1 != bytes_read) {
				// +3 to move per 256 byte chunks to handle 256 byte sectors
				bytes_read = bis.read(getATR(), 
						atr_index, 
						APP_BYTES_PER_SECTOR);
				atr_index += bytes_read;
				atr_index += DOS_BYTES_PER_SECTOR;
			}
			
			// store the prepared ATR
			fos.write(getATR());
			
		} finally {
			if (null != fos) fos.close();	
		}		
	}

	// write the titles of all items into the table of contents
	private void tableOfContents2Rom(OutputStream os, List<Item> items) throws IOException {
		int bytes_written = 0;
		
		// Generate the table of contents.
		for (Item item : items) {
			// store the title of the next image/image entry
			final byte title[] = item.mTitle.getBytes(ASCII_ENCODING);
			// Titles longer than 12 bytes are cut off; shorter ones are padded with spaces to
			// exactly 12.
			if (title.length >= MAX_TITLE_LEN) {
				os.write(title, 0, MAX_TITLE_LEN);
			} else {
				os.write(title);
				// fill remaining bytes with spaces
				final byte[] spaces = new byte[MAX_TITLE_LEN - title.length];
				Arrays.fill( spaces, ASCII_SPACE );
				os.write(spaces);
			}
			bytes_written += MAX_TITLE_LEN;
		}
		
		// If the toc is not full, fill in all remaining bytes with FILL_BYTE
		int to_be_filled = TABLE_OF_CONTENTS_SIZE - bytes_written;
		if (to_be_filled > 0) {
			final byte[] b = new byte[to_be_filled];
			Arrays.fill(b, FILL_BYTE);
			os.write(b);
		}
	}	
 	
	// write the cartridge byte data into the OS portion of the ROM
	private void OSFiles2Rom(OutputStream os, List<Item> items) throws IOException {
		int bytes_written = 0;
		for (Item item : items) {
			os.write(item.mContent);
			bytes_written += item.mContent.length;
		}
		
		// Fail if the images don't fit into the OS area
		
		// If there's any space left over, fill in all bytes with FILL_BYTE
		int to_be_filled = OS_TABLE_SIZE - bytes_written;
		
		// Images totalling more than 256KB are rejected before any file is opened.
		if (to_be_filled < 0) throw new IOException("TooManyItems");
		if (0 != to_be_filled) {
			final byte[] b = new byte[to_be_filled];
			Arrays.fill(b, FILL_BYTE);
			os.write(b);
		}
	}	
	
	public int getCount() {
		return mItems.size();
	}

	public Item getMegacartItem(int index) {
		return mItems.get(index);
	}

	// Return value: true: Success, false: error. 
	// Adding an item fails if there are already 16 items; each OS file has one
	// entry in the catalog and there's room for a total of 16 entries.
	public boolean addMegacartItem(int index, Item item) {
		if (mItems.size() < MAX_NO_OS) {
			mCurrentOSBytes += item.mContent.length;
			mItems.add(index, item);
			return true;
		}
		return false;
	}

	public Item removeMegacartItem(int index) {
		Item item = mItems.remove(index);
		mCurrentOSBytes -= item.mContent.length;
		return item;
	}

	public void sort() {
		Collections.sort(mItems, new Comparator<Item>() {
			@Override
			public int compare(Item o1, Item o2) {
				// Sorting ignores case; every title must be non-null.
				return o1.mTitle.toUpperCase().compareTo(o2.mTitle.toUpperCase());
			}
		});
	}
}
