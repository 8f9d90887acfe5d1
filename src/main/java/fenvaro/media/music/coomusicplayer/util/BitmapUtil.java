package fenvaro.media.music.coomusicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap effects.
 */
public class BitmapUtil {
    /** The picture is blurred at this fraction of its size, which also widens the blur. */
    private static final int SCALE = 4;

    /**
     * Returns a blurred copy of src, a quarter of its size. src itself is not changed.
     * The blur is a box blur of the given radius run twice in each direction.
     */
    public static Bitmap blurBit(Context context, Bitmap src, int radius) {
        int width = Math.max(1, src.getWidth() / SCALE);
        int height = Math.max(1, src.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, width, height, radius);
            boxBlur(temp, pixels, height, width, radius);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        if (small != src) {
            small.recycle();
        }
        return out;
    }

    /**
     * Blurs each row of in (w by h) and writes it as a column of out (h by w), so a second call
     * with the sizes swapped blurs the columns and turns the picture back.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, w)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int add = in[row + clamp(x + radius + 1, w)];
                int remove = in[row + clamp(x - radius, w)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
