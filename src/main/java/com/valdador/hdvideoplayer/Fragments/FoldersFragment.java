/*
 * Shows the shared folder list in a RecyclerView and lets the user open a folder or select several
 * for deletion or details. Touches on the list go to a gesture detector. A confirmed single tap
 * reaches onClick, which either opens the folder's media in a replacing fragment or, while a
 * contextual action mode is active, toggles the row's selection; a long press starts that mode.
 * The actionMode field switches between these two behaviours and is cleared in
 * onDestroyActionMode. Deletion removes rows from the adapter at once, deletes the folders on a
 * background task, then asks MainActivity to reload its lists.
 */
package com.valdador.hdvideoplayer.Fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valdador.hdvideoplayer.Activities.MainActivity;
import com.valdador.hdvideoplayer.Adapters.FoldersAdapter;
import com.valdador.hdvideoplayer.CustomViews.MyRecyclerView;
import com.valdador.hdvideoplayer.DataLoaders.FolderDataLoader;
import com.valdador.hdvideoplayer.Models.Folder;
import com.valdador.hdvideoplayer.R;
import com.valdador.hdvideoplayer.Utils.AdsUtil;
import com.valdador.hdvideoplayer.Utils.TimeAndDateUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FoldersFragment extends Fragment implements
                                              RecyclerView.OnItemTouchListener,
                                              ActionMode.Callback,
                                              View.OnClickListener {

    /**
     * Receives every intercepted touch; its listener turns taps into clicks and long presses into
     * selection.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * Replaced in onCreateView by the list MainActivity holds, which is also handed to the
     * adapter, so adapter positions index this list directly.
     */
    private List<Folder> folders = new ArrayList<>();

    /**
     * Non-null only while selection mode is on; onClick and onLongPress both branch on it.
     */
    private ActionMode actionMode;

    private FoldersAdapter foldersAdapter;

    private MyRecyclerView rvFolders;

    /**
     * The hosting activity, set in onCreateView; the delete task later casts it to MainActivity.
     */
    private Context context;

    private View view;

    private AdView adView;

    private AdsUtil adsUtil;



    public FoldersFragment() {
        // Required empty public constructor
    }

    /**
     * Must run only while actionMode is set, because it writes the new selected count into that
     * mode's title.
     */
    private void myToggleSelection(int idx) {
        foldersAdapter.toggleSelection(idx);
        String title = getString(R.string.selected_count, foldersAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
    }

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        // Positions are captured now, and the delete dialog's click handler uses this same list
        // later.
        final List<Integer> selectedItems = foldersAdapter.getSelectedItems();

        switch (item.getItemId()) {

            case R.id.menu_delete:

                View deleteView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView title = (TextView) deleteView.findViewById(R.id.title_text);
                TextView message = (TextView) deleteView.findViewById(R.id.message);
                title.setText(getResources().getString(R.string.delete_folder));
                message.setText(getResources().getString(R.string.this_will_delete_folder));
                Button positiveButton = (Button) deleteView.findViewById(R.id.btn_ok);
                Button negetiveButton = (Button) deleteView.findViewById(R.id.btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.CustomDialog);

                deleteDialog.setContentView(deleteView);
                deleteDialog.show();

                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        List<String> folderPathList = new ArrayList<>();

                        // Walks the selection from its end and reads each path before removeItem.
                        // When positions are ascending, a removal then never shifts a row that is
                        // still to be read.
                        for (int idx = selectedItems.size() - 1; idx >= 0; idx--) {
                            int pos = selectedItems.get(idx);
                            folderPathList.add(folders.get(pos).getPath());
                            foldersAdapter.removeItem(pos);
                        }
                        // The rows are already gone from the adapter; the deletion itself runs off
                        // the main thread.
                        new AsyncDeleteFolders().execute(folderPathList);
                        deleteDialog.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which clears the remaining
                        // selection state.
                        mode.finish();
                    }
                });

                negetiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel closes only the dialog; the action mode and its selection stay.
                        deleteDialog.dismiss();
                    }
                });

                return true;

            case R.id.menu_details:

                View detailsView;
                Button ok;

                // One selected folder shows its full details; more than one shows only the count
                // and the summed size.
                if (foldersAdapter.getSelectedItemCount() == 1) {
                    //GENERAL
                    detailsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);
                    TextView name = (TextView) detailsView.findViewById(R.id.folder_name);
                    TextView path = (TextView) detailsView.findViewById(R.id.folder_path);
                    TextView totalVideos = (TextView) detailsView.findViewById(R.id.total_videos);
                    TextView size = (TextView) detailsView.findViewById(R.id.size);
                    ok = (Button) detailsView.findViewById(R.id.btn_ok);

                    // With exactly one selection, this loop runs once.
                    for (int idx = selectedItems.size() - 1; idx >= 0; idx--) {
                        int pos = selectedItems.get(idx);
                        name.setText(folders.get(pos).getName());
                        path.setText(folders.get(pos).getPath());
                        totalVideos.setText(String.format(Locale.US, "%d", folders.get(pos).getTotalVideos()));
                        size.setText(TimeAndDateUtility.humanReadableByteCount(folders.get(pos).getTotalSize(), false));
                    }
                } else {

                    //MUL. SELECTED
                    detailsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folders, null);
                    TextView numSelected = (TextView) detailsView.findViewById(R.id.total_selected);
                    TextView totalSelectedSize = (TextView) detailsView.findViewById(R.id.item_size);
                    ok = (Button) detailsView.findViewById(R.id.btn_ok);
                    numSelected.setText(foldersAdapter.getSelectedItemCount() + "");

                    // Kept as a long because sums can pass the int range: folders of 3 GiB and 2
                    // GiB give 5368709120 bytes.
                    long totalSize = 0;
                    for (int idx = selectedItems.size() - 1; idx >= 0; idx--) {
                        int pos = selectedItems.get(idx);
                        totalSize += folders.get(pos).getTotalSize();
                    }
                    totalSelectedSize.setText(TimeAndDateUtility.humanReadableByteCount(totalSize, false));
                }

                final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                dialog.setContentView(detailsView);
                dialog.show();
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        }
        return false;
    }


    @Override
    public void onClick(View v) {

        // v is null when the tap lands outside any row, since findChildViewUnder finds nothing
        // there.
        if(v != null && v.getId() == R.id.folder_item) {

            int idx = rvFolders.getChildAdapterPosition(v);

            if (actionMode != null) {
                myToggleSelection(idx);
                // Deselecting the last folder ends selection mode.
                if (foldersAdapter.getSelectedItemCount() == 0) {
                    actionMode.finish();
                }
            } else {

                // The opened fragment receives the folder's path and name under these two keys.
                Bundle arguments = new Bundle();
                arguments.putString("folder_path", folders.get(idx).getPath());
                arguments.putString("folder_name", folders.get(idx).getName());

                MediaItemsFragment mediaItemsFragment = new MediaItemsFragment();
                mediaItemsFragment.setArguments(arguments);

                FragmentTransaction transaction = getFragmentManager().beginTransaction()
                                                            .setCustomAnimations(android.R.animator.fade_in, 0)
                                                            .replace(R.id.flyt_show_frag, mediaItemsFragment, "open_folder");

                // The transaction goes on the back stack only when the stack is empty, so opening
                // folders from here never grows the stack past one entry.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.commit();
                } else {
                    transaction.addToBackStack(null).commit();
                }

                ((MainActivity)getActivity()).adsUtil.showInterstitialAd();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with this menu.
        mode.getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        context = getActivity();

        view = inflater.inflate(R.layout.fragment_folders, container, false);

        // The fragment uses the list object MainActivity.folders refers to at this moment; it does
        // not copy it.
        folders = MainActivity.folders;

        foldersAdapter = new FoldersAdapter(context, folders);

        rvFolders = (MyRecyclerView) view.findViewById(R.id.rv_folders);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvFolders.setLayoutManager(llm);
        rvFolders.setHasFixedSize(true);
        rvFolders.setAdapter(foldersAdapter);
        // The fragment handles item touches for the whole list, with no listener on each row.
        rvFolders.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        // init and load ads
        adsUtil = new AdsUtil(getActivity());

        // load banner ad
        adView = (AdView) view.findViewById(R.id.adView);
        adsUtil.loadBannerAd(adView);

        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs when the mode ends, whether through finish() or by the user. Clearing actionMode
        // makes taps open folders again.
        actionMode = null;
        foldersAdapter.clearSelections();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves every touch to the RecyclerView, so scrolling still works and
        // onTouchEvent below is never called.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onPause() {
        // Selection mode does not survive leaving the screen.
        if (actionMode != null) {
            actionMode.finish();
        }

        // pause the ad view
        if (adView != null){
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu needs no change after it is created.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.folders));
        ((MainActivity)getActivity()).checkNavigationDrawerItem("folders");

        // resume the ad view
        if (adView != null){
            adView.resume();
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {


    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {


        /**
         * Starts selection only when no mode is active and the press is on a row, so a long press
         * during selection does nothing.
         */
        public void onLongPress(MotionEvent e) {
            View v = rvFolders.findChildViewUnder(e.getX(), e.getY());

            if (actionMode == null) {
                if (v != null) {
                    actionMode = getActivity().startActionMode(FoldersFragment.this);
                    int idx = rvFolders.getChildAdapterPosition(v);
                    myToggleSelection(idx);
                    super.onLongPress(e);
                }
            }
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            View v = rvFolders.findChildViewUnder(e.getX(), e.getY());
            // Confirmed taps arrive only after the double-tap timeout. A null view is passed on
            // and ignored by onClick.
            onClick(v);
            return super.onSingleTapConfirmed(e);
        }
    }

    public class AsyncDeleteFolders extends
            AsyncTask<List<String>, Void, Void> {

        @Override
        protected void onPreExecute() {


        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {



            FolderDataLoader folderDataLoader = new FolderDataLoader(context);
            // Only the first argument is read, matching the single list of paths passed to
            // execute.
            folderDataLoader.deleteFolders(params[0]);


            return null;
        }

        /**
         * The reload is forced so the removed folders disappear from the shared list. It goes to
         * the activity the fragment was made in, as the fragment may have left it by now.
         */
        @Override
        protected void onPostExecute(Void result) {

            ((MainActivity)context).loadVideosAndFoldersList(true);

        }
    }


}
