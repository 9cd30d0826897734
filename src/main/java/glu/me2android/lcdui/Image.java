/*
 * Wraps an Android Bitmap as an image that can be blank, decoded from encoded bytes, or built from
 * ARGB ints. getGraphics draws onto that same bitmap through a Canvas.
 */
package glu.me2android.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Image {

    public Bitmap mBitmap;

    private Image(Bitmap bitmap)
    {
        mBitmap = bitmap;
    }

    public static Image createImage(int width, int height)
    {
        return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public static Image createImage(byte[] imageData, int imageOffset, int imageLength, boolean hint565)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 drops alpha and uses half the memory per pixel; the decoder takes it only as a
        // preference.
        if (hint565) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength, options);
        // decodeByteArray returns null for data it cannot decode, so an Image never wraps a null
        // bitmap.
        if (bitmap == null) {
            throw new IllegalArgumentException("undecodable image data");
        }
        return new Image(bitmap);
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (processAlpha) {
            bitmap.setPixels(rgb, 0, width, 0, 0, width, height);
        } else {
            // rgb must hold at least width * height entries, in rows with no gaps. Example:
            // 0x00336699 becomes 0xff336699, fully opaque.
            int[] opaque = new int[width * height];
            for (int i = 0; i < opaque.length; i++) {
                opaque[i] = 0xff000000 | rgb[i];
            }
            bitmap.setPixels(opaque, 0, width, 0, 0, width, height);
        }
        return new Image(bitmap);
    }

    public Graphics getGraphics()
    {
        // Each call makes a new Canvas on this image's own bitmap, so drawing through it changes
        // this image.
        return new Graphics(new Canvas(mBitmap));
    }

    public int getWidth()
    {
        return mBitmap.getWidth();
    }

    public int getHeight()
    {
        return mBitmap.getHeight();
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
    {
        // scanlength is the row stride in rgbData, and the copied values are ARGB ints.
        mBitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }
}
