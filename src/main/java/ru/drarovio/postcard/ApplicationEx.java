/*
 * Application subclass holding state shared across the app: a linked list of items and ad
 * parameters built at startup.
 */
package ru.drarovio.postcard;

import android.app.Application;

import java.util.LinkedList;
import java.util.List;

import ru.drarovio.postcard.items.Item;
import ru.drarovio.utilslibrary.ad.AdParams;

public class ApplicationEx extends Application {

    public List<Item> bitmaps = new LinkedList<>();
    public AdParams adParams;

    @Override
    public void onCreate() {
        super.onCreate();
        // adParams stays null until this runs, so read it only after the application is created.
        adParams = new AdParams();
    }

}
