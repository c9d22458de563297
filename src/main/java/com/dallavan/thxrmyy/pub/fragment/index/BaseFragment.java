/*
 * Gives each tab the hosting activity, the signed-in user and a StorageManager over the app's
 * private files folder, all set in onAttach. Subclasses must set rootView before calling
 * initActionBar. They also implement onShow and onHide, which MainTabActivity calls when switching
 * between tabs.
 */
package com.dallavan.thxrmyy.pub.fragment.index;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.thxrmyy.pub.AppApplication;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.model.LoginUser;

import java.io.File;

/**
 * A tab of MainTabActivity, told by onShow and onHide when it is shown or left.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected View rootView;
    protected BsoftActionBar actionBar;
    protected LoginUser user;
    protected StorageManager storageManager;
    protected IndexUrlCache urlCache;
    protected boolean receiverRegistered;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means only an Activity can host these fragments.
        activity = (Activity) context;
        // Read at attach time, so it is null if nobody was signed in then.
        user = ((AppApplication) activity.getApplication()).getLoginUser();
        storageManager = new StorageManager(activity.getFilesDir());
    }

    /**
     * rootView must already be set, or the lookup fails.
     */
    public void initActionBar() {
        actionBar = (BsoftActionBar) rootView.findViewById(R.id.actionbar);
    }

    public abstract void onShow();

    public abstract void onHide();

    /**
     * The folder where the app keeps its files.
     */
    public static class StorageManager {
        private final File storeDir;

        public StorageManager(File storeDir) {
            this.storeDir = storeDir;
        }

        /**
         * The folder's path, ending in a separator.
         */
        public String getStoreDir() {
            // The trailing separator lets callers add a file name directly; for a folder
            // "/data/files" the result is "/data/files/".
            return storeDir.getPath() + File.separator;
        }
    }
}
