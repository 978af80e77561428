/*
 * Reads the image file named by the first argument, fills a DotCodeParam, and passes both, with
 * empty result and output holders, to S2iDetect.dotcodeDecode. It prints the return code and
 * result fields whatever the outcome, but converts the two output CodeImages to BufferedImages and
 * saves them as BMP files only when the call returns 0.
 */
import com.selvara.s2idetect.CodeImage;
import com.selvara.s2idetect.DotCodeParam;
import com.selvara.s2idetect.DotCodeResult;
import com.selvara.s2idetect.S2iDetect;
import com.selvara.s2idetect.utils.ImageUtil;

/**
 * Example: detects a DotCode in the image file named by the first argument
 * and writes the detector's two output images as out_image.bmp and out_binary.bmp.
 */
public class DotCodeExample {
    public static void main(String[] args) {
        CodeImage.ByReference image = ImageUtil.readSelvaRaImageFromFile(args[0]);
        DotCodeParam.ByReference param = new DotCodeParam.ByReference();
        param.rescale = 1;
        param.threshold = 128;
        param.detect_rotate = 1;
        DotCodeResult.ByReference result = new DotCodeResult.ByReference();
        // binary and out start empty and are filled by the decode call; the tests check their
        // width and height after it.
        CodeImage.ByReference binary = new CodeImage.ByReference();
        CodeImage.ByReference out = new CodeImage.ByReference();

        int ret = S2iDetect.dotcodeDecode(image, param, result, binary, out, "dotcode");
        System.out.println("dotcode_decode returned " + ret + ": size_idx " + result.size_idx
                + ", dotcode " + result.dotcode_width + " x " + result.dotcode_height
                + ", detected_rotate " + result.detected_rotate);
        if (ret == 0) {
            ImageUtil.saveBufferedImageToBmp(ImageUtil.convertCodeImageToBufferedImaged(out), "out_image.bmp");
            ImageUtil.saveBufferedImageToBmp(ImageUtil.convertCodeImageToBufferedImaged(binary), "out_binary.bmp");
            System.out.println("wrote out_image.bmp and out_binary.bmp");
        }
    }
}
