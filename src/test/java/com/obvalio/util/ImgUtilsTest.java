package com.obvalio.util;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImgUtilsTest {

	@Test
	public void scaleWriteJpegAndProjectFolder() throws Exception {
		Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Bitmap half = ImgUtils.scale(src, 0.5f, 0.5f);
		assertEquals(100, half.getWidth());
		assertEquals(50, half.getHeight());

		String dir = ImgUtils.genProjectPath();
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/wwwpkpk8cn/", dir);
		assertTrue(new File(dir).isDirectory());
		File f = new File(dir, "pic.png");
		assertTrue(ImgUtils.toFile(half, f));
		byte[] x = Files.readAllBytes(f.toPath());
		assertEquals(0xFFD8, ((x[0] & 0xFF) << 8) | (x[1] & 0xFF));
		BufferedImage img = ImageIO.read(f);
		assertEquals(100, img.getWidth());
		assertEquals(50, img.getHeight());
	}

	@Test
	public void toFileRefusesNullBitmapOrMissingFolder() {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		assertFalse(ImgUtils.toFile(null, new File(dir, "a.jpg")));
		File missing = new File(dir, "none/a.jpg");
		assertFalse(ImgUtils.toFile(b, missing));
		assertFalse(missing.exists());
	}
}
