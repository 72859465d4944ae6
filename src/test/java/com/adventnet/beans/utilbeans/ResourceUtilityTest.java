/*
 * Writes small blank images to temporary files and loads them through findImage by file path,
 * checking the icon sizes of a PNG and a GIF. A relative path that names no file, and an empty
 * path, both give null.
 */
package com.adventnet.beans.utilbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import org.junit.Test;

public class ResourceUtilityTest {

	/**
	 * Creates a temporary file with the format as its extension and writes a black w by h RGB
	 * image into it in that format.
	 */
	private static File image(String format, int w, int h) throws Exception {
		File f = File.createTempFile("icon", "." + format);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, f);
		return f;
	}

	@Test
	public void imagesAreFoundOnDiskAndMissingOnesGiveNull() throws Exception {
		ImageIcon png = ResourceUtility.findImage(image("png", 3, 2).getPath(), null, getClass());
		assertEquals(3, png.getIconWidth());
		assertEquals(2, png.getIconHeight());
		ImageIcon gif = ResourceUtility.findImage(image("gif", 5, 4).getPath(), null, getClass());
		assertEquals(5, gif.getIconWidth());
		assertNull(ResourceUtility.findImage("images/no-such.gif", null, getClass()));
		assertNull(ResourceUtility.findImage("", null, getClass()));
	}
}
