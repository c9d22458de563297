/*
 * Replaces the maker's library com.app.tanklib, which no registry serves: records the picture
 * addresses that each list item shows, by the item's index.
 */
package com.app.tanklib.bitmap;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class IndexUrlCache {
    private final SparseArray<List<String>> urls;

    public IndexUrlCache(int capacity) {
        urls = new SparseArray<>(capacity);
    }

    public void add(int index, String url) {
        List<String> list = urls.get(index);
        if (list == null) {
            list = new ArrayList<>();
            urls.put(index, list);
        }
        list.add(url);
    }
}
