/*
 * Runs S2iDetect.dotcodeDecode on synthetic images that are saved to a temporary BMP file and read
 * back: a white 60x40 field, either with a grid of small black squares or left blank. With the
 * grid, the call must return 0, report the code size and fill both output images at the requested
 * resize size, with the binary one holding only 0 and 255. The blank image must return 1.
 */
package com.selvara.s2idetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvara.s2idetect.utils.ImageUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S2iDetectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CodeImage.ByReference whiteImageWithDots(boolean dots) {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 60, 40);
        g.setColor(Color.BLACK);
        // Because the flag is checked in the loop condition, false leaves the image all white;
        // true draws 4 rows of 5 squares, each 2x2, at a 4-pixel pitch, covering x 10..27 and y
        // 8..21.
        for (int y = 8; dots && y < 22; y += 4) {
            for (int x = 10; x < 30; x += 4) {
                g.fillRect(x, y, 2, 2);
            }
        }
        g.dispose();
        String file = new File(folder.getRoot(), "dots.bmp").getPath();
        ImageUtil.saveBufferedImageToBmp(image, file);
        return ImageUtil.readSelvaRaImageFromFile(file);
    }

    private DotCodeParam.ByReference param() {
        DotCodeParam.ByReference param = new DotCodeParam.ByReference();
        param.rescale = 1;
        param.threshold = 128;
        // Going by the asserts below, these set the size of both the binary and the output image.
        param.resize_width = 32;
        param.resize_height = 24;
        return param;
    }

    @Test
    public void decodeLocatesDots() {
        DotCodeResult.ByReference result = new DotCodeResult.ByReference();
        CodeImage.ByReference binary = new CodeImage.ByReference();
        CodeImage.ByReference out = new CodeImage.ByReference();
        int ret = S2iDetect.dotcodeDecode(whiteImageWithDots(true), param(), result, binary, out, "dotcode");

        assertEquals(0, ret);
        // 18 and 14 match the drawn extent: x runs 10..27 and y runs 8..21.
        assertEquals(18, result.dotcode_width);
        assertEquals(14, result.dotcode_height);
        assertEquals(32, out.width);
        assertEquals(24, out.height);
        assertEquals(32, binary.width);
        assertEquals(24, binary.height);
        BufferedImage picture = ImageUtil.convertCodeImageToBufferedImaged(binary);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 32; x++) {
                int v = picture.getRaster().getSample(x, y, 0);
                assertTrue(v == 0 || v == 255);
            }
        }
    }

    @Test
    public void blankImageReturnsOne() {
        assertEquals(1, S2iDetect.dotcodeDecode(whiteImageWithDots(false), param(), new DotCodeResult.ByReference(),
                new CodeImage.ByReference(), new CodeImage.ByReference(), "dotcode"));
    }
}
