/*
 * Shared static services: a name-keyed image and sprite cache, image bundle loading, random
 * numbers and sleeping. It also declares an abstract image transform, whose implementation
 * getInstance obtains from the first loadable platform class. AnimatedSprite stores and reuses its
 * images and sprites through these caches.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;

public abstract class Resources {
    private static String[] toolClassNames = new String[]{
            "MIDP20Tools",
            "NokiaTools",
            "GenericTools"
    };

    private static Resources instance = null;
    private static Hashtable imageCache = new Hashtable();
    private static Hashtable spriteCache = new Hashtable();
    private static Random random = new Random();


    public abstract Image transformImage(Image source, int x, int y, int w, int h, int transform);

    /**
     * Tries the three class names in order and keeps the first that can be created. If none can,
     * instance stays null and the search is repeated on the next call.
     */
    public static Resources getInstance() {
        if (instance == null) {
            instance = (Resources) createFirstAvailable(toolClassNames);
        }
        return instance;
    }

    /**
     * Returns a cached image, or loads it from the resource path and returns null if loading
     * fails; images loaded here are not added to the cache.
     */
    public static Image loadImage(String name) {
        Image img = (Image) imageCache.get(name);

        if (img == null) {
            try {
                img = Image.createImage(name);
            } catch (IOException e) {
            }
        }
        return img;
    }

    public static void cacheImage(String name, Image img) {
        imageCache.put(name, img);
    }

    public static Image getCachedImage(String name) {
        return (Image) imageCache.get(name);
    }

    /**
     * Bundle layout: image count, the largest image size (used to size one reused buffer), then
     * for each image a UTF name, a size and the bytes. Progress goes 0, 25, 50, 75 for four
     * images. An error ends loading, but images read before it stay cached.
     */
    public static void loadImageBundle(String fileName, GameLoop game) {
        DataInputStream is = new DataInputStream(game.getClass().getResourceAsStream(fileName));
        try {
            short numImages = is.readShort();
            byte[] buf = new byte[is.readShort()];

            for (int n = 0; n < numImages; n++) {
                String imageName = is.readUTF();
                short imageSize = is.readShort();
                is.readFully(buf, 0, imageSize);
                cacheImage(imageName, Image.createImage(buf, 0, imageSize));

                game.setLoadProgress(n * 100 / numImages);
            }
        } catch (Exception ex) {
        }
        try { is.close(); } catch (Exception ex) {}
    }

    /**
     * Returns a value in the inclusive range; min 1 and max 6 gives 1 to 6.
     */
    public static int randomInt(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Any failure, such as a missing class, moves on to the next name.
     */
    static Object createFirstAvailable(String[] classNames) {
        for (int i = 0; i < classNames.length; i++) {
            try {
                return Class.forName(classNames[i]).newInstance();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static void cacheSprite(String fileName, AnimatedSprite sprite) {
        spriteCache.put(fileName, sprite);
    }

    public static AnimatedSprite getCachedSprite(String fileName) {
        return (AnimatedSprite) spriteCache.get(fileName);
    }

    public static void sleep(int timeMs) {
        try {
            if (timeMs > 0) {
                Thread.sleep(timeMs);
            }
        } catch (InterruptedException e) {
        }
    }
}
