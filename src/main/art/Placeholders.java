/*
 * Writes the app's placeholder photos into the assets folder given as the argument: every photo
 * and its thumbnail is one solid colour, a different one for each photo. The build runs it before
 * aapt packs the assets.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class Placeholders {

    public static void main(String[] args) throws Exception {
        String[][] galleries = {
            {"Gallery49187/gallery_407068_113735_49187", "d32f2f", "388e3c", "1976d2", "fbc02d"},
            {"Gallery49206/gallery_407068_113735_49206", "0097a7", "c2185b", "f57c00"},
        };
        for (String[] gallery : galleries) {
            File folder = new File(args[0], gallery[0]);
            folder.mkdirs();
            for (int i = 1; i < gallery.length; i++) {
                Color color = new Color(Integer.parseInt(gallery[i], 16));
                write(color, 320, 240, new File(folder, "photo_" + i + ".jpg"));
                write(color, 96, 96, new File(folder, "thumb_" + i + ".jpg"));
            }
        }
    }

    private static void write(Color color, int width, int height, File file) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "jpg", file);
    }
}
