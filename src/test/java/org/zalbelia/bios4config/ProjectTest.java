/*
 * Tests Project's catalog limit, its sorting, and generate, which writes a ROM image and an ATR
 * disk image next to a given base path. generate is checked byte for byte: the ROM against a
 * layout built here from the items, and the ATR against the bundled template with the ROM copied
 * in. Other tests check that a size overrun fails before anything is written, that a missing
 * template fails without the failure being remembered, and that sorting ignores case.
 */
package org.zalbelia.bios4config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	// an item whose bytes differ from position to position and from title to title
	static Item item(String title, int length) {
		final Item item = new Item();
		item.mTitle = title;
		item.mContent = new byte[length];
		for (int i = 0; i < length; i++) item.mContent[i] = (byte) (i * 7 + title.hashCode());
		return item;
	}

	private static void assertFilled(byte[] b, int from, int to) {
		final byte[] expected = new byte[to - from];
		Arrays.fill(expected, Project.FILL_BYTE);
		assertArrayEquals(expected, Arrays.copyOfRange(b, from, to));
	}

	@Test
	public void generateWritesCatalogImagesAndAtr() throws IOException {
		final Project project = new Project();
		final Item first = item("Atari XL OS Rev.2", Project.OS16K_FILE_SIZE);
		final Item second = item("Basic", Project.OS10K_FILE_SIZE);
		project.addMegacartItem(0, first);
		project.addMegacartItem(1, second);
		final String base = new File(mFolder.getRoot(), Project.FILE_NAME_B4C).getPath();
		project.generate(base);

		final byte[] rom = Files.readAllBytes(new File(base + Project.FILE_SUFFIX_ROM).toPath());
		// A 512 KiB ROM: the catalog sits at the start, and the OS images run from 0x40000 on,
		// packed back to back.
		assertEquals(524288, rom.length);
		// Each title takes 12 characters, cut or padded with spaces: "Atari XL OS Rev.2" becomes
		// "Atari XL OS " and "Basic" gets seven trailing spaces.
		assertEquals("Atari XL OS Basic       ", new String(rom, 0, 24, Project.ASCII_ENCODING));
		assertFilled(rom, 24, 0x40000);
		assertArrayEquals(first.mContent, Arrays.copyOfRange(rom, 0x40000, 0x44000));
		// The second image follows directly: 0x44000 plus its 0x2800 bytes ends at 0x46800.
		assertArrayEquals(second.mContent, Arrays.copyOfRange(rom, 0x44000, 0x46800));
		assertFilled(rom, 0x46800, rom.length);

		final byte[] expected;
		try (InputStream is = ClassLoader.getSystemResourceAsStream(Project.FILE_NAME_TEMPLATE_512K_ATR)) {
			expected = is.readAllBytes();
		}
		// The ROM goes into the template in 253-byte pieces, each starting 256 bytes after the
		// previous one; 524288 is not a multiple of 253, so the last piece holds 72 bytes.
		for (int r = 0, a = 94864; r < rom.length; r += 253, a += 256) {
			System.arraycopy(rom, r, expected, a, Math.min(253, rom.length - r));
		}
		assertArrayEquals(expected, Files.readAllBytes(new File(base + Project.FILE_SUFFIX_ATR).toPath()));
	}

	@Test
	public void aFailedTemplateLoadIsNotCached() throws Exception {
		final Field cache = Project.class.getDeclaredField("s512KATR");
		cache.setAccessible(true);
		// Clearing the static cache forces generate to load the template from the resource again.
		cache.set(null, null);
		final File template = new File(ClassLoader.getSystemResource(Project.FILE_NAME_TEMPLATE_512K_ATR).toURI());
		final File hidden = new File(template.getPath() + ".hidden");
		final Project project = new Project();
		project.addMegacartItem(0, item("Basic", 1));
		final String base = new File(mFolder.getRoot(), Project.FILE_NAME_B4C).getPath();
		// Hiding the template works only while the resource is a plain file on disk, which toURI
		// and File need here.
		assertTrue(template.renameTo(hidden));
		try {
			assertThrows(IOException.class, () -> project.generate(base));
		} finally {
			// The template is restored in finally, so later tests still find it even if the
			// assertion fails.
			assertTrue(hidden.renameTo(template));
		}
		// Succeeding now shows that the earlier failure was not kept in the cache.
		project.generate(base);
		final byte[] atr = Files.readAllBytes(new File(base + Project.FILE_SUFFIX_ATR).toPath());
		assertEquals((byte) 0x96, atr[0]);
		assertEquals(0x02, atr[1]);
	}

	@Test
	public void seventeenthItemIsRefused() {
		final Project project = new Project();
		for (int i = 0; i < 16; i++) assertTrue(project.addMegacartItem(i, item("OS" + i, 1)));
		assertFalse(project.addMegacartItem(0, item("OS16", 1)));
		assertEquals(16, project.getCount());
	}

	@Test
	public void imagesOver256KBAreRefusedBeforeAnyFileIsWritten() {
		final Project project = new Project();
		// 0x3FFFF plus 2 bytes is one byte more than the 0x40000 the ROM leaves for images.
		project.addMegacartItem(0, item("A", 0x3FFFF));
		project.addMegacartItem(1, item("B", 2));
		assertThrows(IOException.class,
				() -> project.generate(new File(mFolder.getRoot(), "B4C").getPath()));
		// An empty folder shows the size check runs before either output file is created.
		assertEquals(0, mFolder.getRoot().list().length);
	}

	@Test
	public void sortIgnoresCase() {
		final Project project = new Project();
		for (String title : new String[] { "beta", "Alpha", "gamma", "BETA2" }) {
			project.addMegacartItem(project.getCount(), item(title, 1));
		}
		project.sort();
		// The order ignores case, so "beta" comes before "BETA2" as its prefix; removing index 0
		// each time reads the items in order.
		for (String title : new String[] { "Alpha", "beta", "BETA2", "gamma" }) {
			assertEquals(title, project.removeMegacartItem(0).mTitle);
		}
	}
}
