package cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import objects.AdObject;

/**
 * Ads kept in memory: the list is null until ads were loaded; icons are keyed by their name.
 */
public class AdCache {

    public static ArrayList<AdObject> adObjects;

    private static HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    public static HashMap<String, Bitmap> getBitmapHashMap() {
        return bitmapHashMap;
    }
}
