/*
 * Loads an image from a resource path on demand and draws it whole or as one tile of a grid of
 * columns by rows, optionally placed against the screen edges or center. Each draw method calls
 * load first when the image is not loaded and draws nothing if loading fails, so loading is
 * retried on every draw. Tile sizes come from the loaded image size, and the static screen
 * dimensions used for alignment are shared by all sheets.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    public static int screenHeight = 208;
    public static int screenWidth = 176;
    private boolean dirty = false;
    public Image image;
    public Image secondImage = null;
    public int imageWidth = 0;
    public int imageHeight = 0;
    private int columns = 1;
    private int rows = 1;
    public int tileWidth = 1;
    public int tileHeight = 1;
    public boolean loaded;
    private String imagePath;

    public SpriteSheet(String path, int cols, int rows, boolean load) {
        imagePath = path;
        columns = cols;
        this.rows = rows;
        image = null;
        loaded = false;
        if (load) {
            load();
        }
    }

    public void unload() {
        image = null;
        // When a second image was present, frames are marked as split across two images and the
        // row count is halved.
        if (secondImage != null) {

            secondImage = null;
            dirty = true;

            rows >>= 1;
        }
        loaded = false;
    }

    public void drawAligned(Graphics g, int x, int y, int mode) {
        if (!loaded) {
            load();
        }
        if (loaded) {

            int dx = 0, dy = 0;
            // The centering checks run after the edge checks, so they override BOTTOM or RIGHT;
            // with a 176 wide screen and a 40 wide tile, centering gives dx 68.
            if ((mode & Graphics.BOTTOM) != 0) {
                dy = screenHeight - tileHeight;
            }
            if ((mode & Graphics.RIGHT) != 0) {
                dx = screenWidth - tileWidth;
            }
            // bit 2 centers horizontally, bit 1 vertically
            if ((mode & 2) != 0) {
                dx = (screenWidth - tileWidth) / 2;
            }
            if ((mode & 1) != 0) {
                dy = (screenHeight - tileHeight) / 2;
            }
            drawAt(g, dx + x, dy + y);
        }
    }

    /**
     * Vẽ ảnh tại tọa độ (x,y)
     */
    public void drawAt(Graphics g, int x, int y) {
        if (!loaded) {
            load();
        }
        if (loaded) {

            g.drawImage(image, x, y, 0);
        }
    }

    public void drawFrame(Graphics g, int xpos, int ypos, int frame) {
        int offset = 0;
        if (dirty) {
            // When split, frames from half of columns times rows onward are read from the second
            // image, renumbered from zero.
            int c = (columns * rows) >> 1;

            if (frame >= c) {
                offset = 1;
                frame -= c;
            }
        }
        if (!loaded) {
            load();
        }
        if (loaded) {
            // Clips to one tile, then shifts the whole image so the wanted tile lands at the
            // position; with 4 columns of 16 by 16 tiles, frame 6 is column 2, row 1, so the image
            // is drawn 32 left and 16 up.
            g.setClip(xpos, ypos, tileWidth, tileHeight);
            int c = frame % columns;
            // A negative frame gives a negative remainder in Java, so it is made positive here.
            if (c < 0) {
                c = -c;
            }
            xpos -= c * tileWidth;
            ypos -= ((frame / columns) * tileHeight);
            if (offset != 0) {
                g.drawImage(secondImage, xpos, ypos, 0);
            } else {
                g.drawImage(image, xpos, ypos, 0);
            }
        }
    }

    public void drawFrameAligned(Graphics g, int x, int y, int frame, int mode) {
        if (!loaded) {
            load();
        }
        if (loaded) {
            int dx = 0, dy = 0;
            if ((mode & Graphics.BOTTOM) != 0) {
                dy = screenHeight - tileHeight;
            }
            if ((mode & Graphics.RIGHT) != 0) {
                dx = screenWidth - tileWidth;
            }
            // bit 2 centers horizontally, bit 1 vertically
            if ((mode & 2) != 0) {
                dx = (screenWidth - tileWidth) / 2;
            }
            if ((mode & 1) != 0) {
                dy = (screenHeight - tileHeight) / 2;
            }
            drawFrame(g, dx + x, dy + y, frame);
        }
    }

    public boolean load() {
        try {
            image = Image.createImage(imagePath);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            // Integer division, so leftover pixels beyond whole tiles are ignored.
            tileWidth = imageWidth / columns;
            tileHeight = imageHeight / rows;

            loaded = true;
        } catch (Exception ex) {
            loaded = false;
        }
        return loaded;
    }

}
