/*
 * Checks ImageUtil by building small images in memory, writing them as BMP files into a JUnit
 * temporary folder where needed, and comparing what comes back with bytes computed by hand. The
 * tests cover reading a file into a CodeImage, turning several BufferedImage types into three
 * bytes per pixel, a missing file reading as null, a single-channel CodeImage saved as BMP, and
 * cropping.
 */
package com.selvara.s2idetect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvara.s2idetect.utils.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsImageFileIntoCodeImage() {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_3BYTE_BGR);
        image.setRGB(2, 1, 0x102030);
        String file = new File(folder.getRoot(), "in.bmp").getPath();
        ImageUtil.saveBufferedImageToBmp(image, file);

        CodeImage codeImage = ImageUtil.readSelvaRaImageFromFile(file);
        assertEquals(4, codeImage.width);
        assertEquals(3, codeImage.height);
        assertEquals(6, codeImage.image_format);
        // Pixel (2,1) in a 4-wide image is index 1*4+2=6, so its bytes start at 6*3=18 and hold
        // 0x30,0x20,0x10, the reverse of the 0x102030 that was written.
        assertArrayEquals(new byte[] {0x30, 0x20, 0x10}, codeImage.data.getPointer().getByteArray((1 * 4 + 2) * 3, 3));
    }

    @Test
    public void byteOrderFollowsImageType() {
        BufferedImage rgb = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(1, 1, 0x102030);
        byte[] bytes = ImageUtil.convertBufferedImageToRGBBytes(rgb);
        // Pixel (1,1) in a 2-wide image is index 3, bytes 9..11, and here the bytes come out in
        // R,G,B order, unlike the file read above.
        assertArrayEquals(new byte[] {0x10, 0x20, 0x30}, Arrays.copyOfRange(bytes, 9, 12));

        BufferedImage gray = new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_GRAY);
        gray.getRaster().setSample(2, 1, 0, 255);
        bytes = ImageUtil.convertBufferedImageToRGBBytes(gray);
        assertEquals(3 * 2 * 3, bytes.length);
        // A gray value is spread to three equal bytes; pixel (2,1) is index 5, bytes 15..17, and
        // 255 reads back as the signed byte -1.
        assertArrayEquals(new byte[] {-1, -1, -1}, Arrays.copyOfRange(bytes, 15, 18));

        BufferedImage gray16 = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_GRAY);
        gray16.getRaster().setSample(2, 1, 0, 65535);
        bytes = ImageUtil.convertBufferedImageToRGBBytes(gray16);
        assertEquals(3 * 2 * 3, bytes.length);
        // 16-bit gray is scaled to 8 bits: 65535 becomes 255 at pixel 5, while pixel 4 at bytes
        // 12..14 stays 0.
        assertArrayEquals(new byte[] {0, 0, 0, -1, -1, -1}, Arrays.copyOfRange(bytes, 12, 18));

        BufferedImage alpha = new BufferedImage(2, 2, BufferedImage.TYPE_4BYTE_ABGR);
        alpha.setRGB(1, 1, 0xff102030);
        bytes = ImageUtil.convertBufferedImageToRGBBytes(alpha);
        assertArrayEquals(new byte[] {0x10, 0x20, 0x30}, Arrays.copyOfRange(bytes, 9, 12));
    }

    @Test
    public void missingFileGivesNull() {
        assertNull(ImageUtil.readSelvaRaImageFromFile(new File(folder.getRoot(), "none.png").getPath()));
    }

    @Test
    public void grayCodeImageSavesAsBmp() throws Exception {
        byte[] pixels = {0, 50, 100, (byte) 150, (byte) 200, (byte) 255};
        CodeImage codeImage = new CodeImage();
        codeImage.width = 3;
        codeImage.height = 2;
        codeImage.setDataPointer(ImageUtil.byteToPointer(pixels));
        File file = new File(folder.getRoot(), "out.bmp");
        ImageUtil.saveBufferedImageToBmp(ImageUtil.convertCodeImageToBufferedImaged(codeImage), file.getPath());

        BufferedImage read = ImageIO.read(file);
        assertEquals(3, read.getWidth());
        assertEquals(2, read.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Index i maps to x=i%3 and y=i/3; masking with 0xff turns the signed byte back into
            // 0..255 before it is compared with the sample.
            assertEquals(pixels[i] & 0xff, read.getRaster().getSample(i % 3, i / 3, 0));
        }
    }

    @Test
    public void cropTakesRegion() {
        BufferedImage src = new BufferedImage(6, 5, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 6; x++) {
                src.setRGB(x, y, x * 16 + y);
            }
        }
        // Going by the asserts, the arguments are x=2, y=1, width 3 and height 2.
        BufferedImage crop = ImageUtil.cropImage(src, 2, 1, 3, 2);
        assertEquals(3, crop.getWidth());
        assertEquals(2, crop.getHeight());
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                assertEquals(src.getRGB(x + 2, y + 1), crop.getRGB(x, y));
            }
        }
    }
}
