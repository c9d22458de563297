/*
 * Hosts two tab fragments in one container. Both stay added, and switching hides one and shows the
 * other instead of replacing it, so each keeps its views between switches. currentFragment tracks
 * the visible tab, and showTab keeps it, the tabs' selected state and the onShow/onHide calls in
 * step. The activity also handles the avatar pick: onHeaderClick asks the system for an image, and
 * onActivityResult copies it to MyFragment's header path and then broadcasts the change.
 */
package com.dallavan.thxrmyy.pub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.base.BaseActivity;
import com.dallavan.thxrmyy.pub.fragment.index.BaseFragment;
import com.dallavan.thxrmyy.pub.fragment.index.HomeFragment;
import com.dallavan.thxrmyy.pub.fragment.index.MyFragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The hospital app's main screen: the tabs 首页 and 我的.
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks to recognise the picker's answer; results for any
     * other request are ignored.
     */
    private static final int REQUEST_HEADER = 2;

    private HomeFragment homeFragment;
    private MyFragment myFragment;
    private BaseFragment currentFragment;
    private View homeTab, myTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        homeTab = findViewById(R.id.tab_home);
        myTab = findViewById(R.id.tab_my);
        homeTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
        homeFragment = new HomeFragment();
        myFragment = new MyFragment();
        // Both tabs are added once, with the second hidden. commitNow applies the transaction
        // before the lines below run, so onShow is called on an attached fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.tab_content, homeFragment)
                .add(R.id.tab_content, myFragment).hide(myFragment).commitNow();
        currentFragment = homeFragment;
        homeTab.setSelected(true);
        // The first tab's onShow is called by hand here because showTab returns early for the tab
        // that is already current.
        homeFragment.onShow();
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than tab_my selects the home tab.
        showTab(v.getId() == R.id.tab_my ? myFragment : homeFragment);
    }

    private void showTab(BaseFragment fragment) {
        // Tapping the visible tab again does nothing, so onHide and onShow are not fired for it.
        if (fragment == currentFragment) {
            return;
        }
        // The outgoing tab gets onHide before the transaction. The incoming tab gets onShow only
        // after it is visible and currentFragment points to it.
        currentFragment.onHide();
        getSupportFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commitNow();
        currentFragment = fragment;
        homeTab.setSelected(fragment == homeFragment);
        myTab.setSelected(fragment == myFragment);
        fragment.onShow();
    }

    /**
     * Lets the user pick a new avatar picture.
     */
    public void onHeaderClick() {
        // The picker's answer arrives in onActivityResult with REQUEST_HEADER and the image's Uri
        // in the intent data.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_HEADER);
    }

    /**
     * Stores the picked picture at MyFragment's header path and tells MyFragment to show it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an empty result leaves the stored avatar file
        // untouched.
        if (requestCode != REQUEST_HEADER || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Both streams close automatically. FileOutputStream truncates the header file, so the
        // picked image replaces any earlier avatar.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(myFragment.getHeaderPath())) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1, writing only the n bytes actually read;
            // a final read of 100 bytes writes just 100.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // If opening, reading or writing fails, the toast shows and the return skips the
            // broadcast.
            Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sent only after the copy has finished, so receivers see the complete new file.
        sendBroadcast(new Intent("com.dallavan.mhealthp.action.header"));
    }
}
