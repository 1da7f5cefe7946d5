package com.valdador.hdvideoplayer.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdador.hdvideoplayer.DataLoaders.FolderDataLoader;
import com.valdador.hdvideoplayer.DataLoaders.MediaItemDataLoader;
import com.valdador.hdvideoplayer.Fragments.FoldersFragment;
import com.valdador.hdvideoplayer.Fragments.MediaItemsFragment;
import com.valdador.hdvideoplayer.Models.Folder;
import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.R;
import com.valdador.hdvideoplayer.Utils.AdsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library: the folders, all media and the history, chosen in the navigation drawer and shown
 * in R.id.flyt_show_frag. The fragments show the lists held here.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    // Drawer entries, in the order of the drawer's rows
    private static final List<String> DRAWER_ITEMS = Arrays.asList("folders", "all_media", "history");

    public static List<Folder> folders = new ArrayList<>();
    public static List<MediaItem> mediaItems = new ArrayList<>();

    public AdsUtil adsUtil;

    private DrawerLayout drawerLayout;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adsUtil = new AdsUtil(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.lv_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                new String[]{getString(R.string.folders), getString(R.string.all_media), getString(R.string.history)}));
        drawerList.setOnItemClickListener(this);

        loadVideosAndFoldersList(false);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, FoldersFragment.newInstance()).commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment fragment;
        if (position == 0) {
            fragment = FoldersFragment.newInstance();
        } else if (position == 1) {
            fragment = MediaItemsFragment.newInstance();
        } else {
            Bundle arguments = new Bundle();
            arguments.putString("history", "history");
            fragment = new MediaItemsFragment();
            fragment.setArguments(arguments);
        }
        // An opened folder is left behind, so Back does not return to it
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, fragment).commit();
        checkNavigationDrawerItem(DRAWER_ITEMS.get(position));
        drawerLayout.closeDrawer(drawerList);
    }

    public void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    /**
     * Marks the drawer's entry: "folders", "all_media" or "history".
     */
    public void checkNavigationDrawerItem(String item) {
        drawerList.setItemChecked(DRAWER_ITEMS.indexOf(item), true);
    }

    /**
     * Reads every media item and its folders from the media store; with refresh, the screen shown
     * is made again over the new lists.
     */
    public void loadVideosAndFoldersList(boolean refresh) {
        mediaItems = new MediaItemDataLoader(this).fetchAllMediaItems();
        folders = new FolderDataLoader(this).fetchFolders(mediaItems);
        if (refresh) {
            Fragment shown = getFragmentManager().findFragmentById(R.id.flyt_show_frag);
            if (shown != null) {
                // A reload may end after the activity has stopped or gone: the new lists then
                // show once its screen is made again
                getFragmentManager().beginTransaction().detach(shown).attach(shown).commitAllowingStateLoss();
            }
        }
    }
}
