/*
 * Shows a title-sorted, scrollable list of audio and video items, taken from the saved history,
 * from one folder or from the list held by MainActivity, depending on the fragment arguments.
 * Touches on the RecyclerView go to a gesture detector: a single tap plays the item, and a long
 * press opens a contextual action mode with a selection. That action mode offers delete, details,
 * play and share for the selected positions. A delete removes the items from the adapter and from
 * history at once, then deletes them from storage in an AsyncTask and asks MainActivity to reload
 * its lists.
 */
package com.valdador.hdvideoplayer.Fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valdador.hdvideoplayer.Activities.MainActivity;
import com.valdador.hdvideoplayer.Activities.PlayerActivity;
import com.valdador.hdvideoplayer.Adapters.MediaItemsAdapter;
import com.valdador.hdvideoplayer.CustomViews.MyRecyclerView;
import com.valdador.hdvideoplayer.DataLoaders.MediaItemDataLoader;
import com.valdador.hdvideoplayer.Models.Audio;
import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.Models.Video;
import com.valdador.hdvideoplayer.R;
import com.valdador.hdvideoplayer.Utils.AdsUtil;
import com.valdador.hdvideoplayer.Utils.HistoryUtility;
import com.valdador.hdvideoplayer.Utils.TimeAndDateUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List of Multiple Videos
 * A simple {@link Fragment} subclass.
 * Use the {@link MediaItemsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MediaItemsFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {

    /**
     * Built in onCreateView and only used there to load the banner ad into adView.
     */
    private AdsUtil adsUtil;
    /**
     * Non-null only while the contextual action mode is open; onClick checks it to choose between
     * toggling a selection and playing.
     */
    private ActionMode actionMode;
    /**
     * Set to the host activity in onCreateView and kept, so later callbacks such as the delete
     * task still reach that same activity.
     */
    private Context context;
    private MediaItemsAdapter mediaItemsAdapter;
    private View view;
    private GestureDetectorCompat gestureDetector;
    private MyRecyclerView rvVideos;
    /**
     * Starts empty, so if the history lookup returns null the fragment shows an empty list;
     * onCreateView may replace it with the shared MainActivity list itself rather than a copy.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    private AdView adView;

    /**
     * Kept from onCreateView so onResume can pick the same action bar title as the list source
     * that was chosen.
     */
    private Bundle fragArgs;

    public MediaItemsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MediaItemsFragment.
     */
    public static MediaItemsFragment newInstance() {
        return new MediaItemsFragment();
    }

    /**
     * Flips the selection at an adapter position and shows the new count in the action mode title,
     * so actionMode must already be set; the long-press handler sets it just before the first
     * call.
     */
    private void myToggleSelection(int position) {
        mediaItemsAdapter.toggleSelection(position);
        String title = getString(R.string.selected_count, mediaItemsAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
    }

    /**
     * The isAdded check stops a late tap on a detached fragment from calling getActivity or
     * startActivity.
     */
    private void playVideo(int position) {
        if (isAdded()) {
            // Launching new Activity on selecting single List Item
            if (position >= 0) {
                Intent i = new Intent(getActivity(), PlayerActivity.class);

                // sending data to new activity
                if (mediaItems.get(position).getData() != null) {
                    Bundle infoBundle = new Bundle();
                    infoBundle.putInt("video_index", position);
                    // The whole list goes with the index, so PlayerActivity can move through the
                    // other items; the cast means the list instance has to be Serializable.
                    infoBundle.putSerializable("video_list", (Serializable) mediaItems);
                    i.putExtra("video_info", infoBundle);
                    startActivity(i);
                }
            }
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The selected positions are read once here; the delete, details and share listeners below
        // capture this final list and use it after the dialog or scan finishes.
        final List<Integer> selectedItems = mediaItemsAdapter.getSelectedItems();
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Delete Selected Video/s
                View dialogViewDelete = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView titleDelete = (TextView) dialogViewDelete.findViewById(R.id.title_text);
                TextView message = (TextView) dialogViewDelete.findViewById(R.id.message);
                titleDelete.setText(getResources().getString(R.string.delete));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                Button okButton = (Button) dialogViewDelete.findViewById(R.id.btn_ok);
                Button cancelButton = (Button) dialogViewDelete.findViewById(R.id.btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.CustomDialog);
                deleteDialog.setContentView(dialogViewDelete);
                deleteDialog.show();

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Long> itemsIDToBeDeleted = new ArrayList<>();
                        // we need to start from end of list selectedItems
                        int selectedMediaPosition;
                        // For example, with positions 2 and 5 selected and stored in ascending
                        // order, removing 5 first leaves 2 still pointing at its item.
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            selectedMediaPosition = selectedItems.get(i);
                            // The item is read before removeItem, so its ID and its history entry
                            // can still be found after the adapter drops it.
                            MediaItem deletedItem = mediaItems.get(selectedMediaPosition);
                            itemsIDToBeDeleted.add(deletedItem.get_ID());
                            mediaItemsAdapter.removeItem(selectedMediaPosition);
                            // Removing deleted video from History list object, at its own place
                            // there (the list shown is in another order)
                            List<MediaItem> history = HistoryUtility.getHistory(context);
                            // The match uses contains and indexOf, so MediaItem equality decides
                            // whether a history entry counts as the same item.
                            if (history != null && history.contains(deletedItem)) {
                                HistoryUtility.removeItemAt(context, history.indexOf(deletedItem));
                            }
                        }
                        // Deleting selected videos in background
                        new AsyncDeleteVideos().execute(itemsIDToBeDeleted);
                        deleteDialog.dismiss();
                        // Finishing the mode calls onDestroyActionMode, which clears actionMode
                        // and the adapter's selections.
                        mode.finish();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                return true;

            case R.id.menu_details:
                View dialogDetailsView;
                Button okButtonDetails;
                TextView titleDetails;
                TextView itemTitle;
                TextView itemName;
                TextView itemPath;
                TextView itemDateAdded;
                TextView itemMime;
                TextView itemResolution;
                TextView itemArtist;
                TextView itemAlbum;
                TextView itemDuration;
                TextView itemSize;
                TextView totalSelected;
                LinearLayout lytResolution;
                LinearLayout lytArtist;
                LinearLayout lytAlbum;


                // One selection gets the full metadata dialog; two or more get a dialog with only
                // the count and the total size.
                if (mediaItemsAdapter.getSelectedItemCount() == 1) {
                    dialogDetailsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_media_item, null);
                    titleDetails = (TextView) dialogDetailsView.findViewById(R.id.title_text);
                    itemTitle = (TextView) dialogDetailsView.findViewById(R.id.item_title);
                    itemName = (TextView) dialogDetailsView.findViewById(R.id.item_name);
                    itemPath = (TextView) dialogDetailsView.findViewById(R.id.item_path);
                    itemDateAdded = (TextView) dialogDetailsView.findViewById(R.id.item_date_added);
                    itemMime = (TextView) dialogDetailsView.findViewById(R.id.item_mime);
                    itemResolution = (TextView) dialogDetailsView.findViewById(R.id.item_resolution);
                    itemArtist = (TextView) dialogDetailsView.findViewById(R.id.item_artist);
                    itemAlbum = (TextView) dialogDetailsView.findViewById(R.id.item_album);
                    itemDuration = (TextView) dialogDetailsView.findViewById(R.id.item_duration);
                    itemSize = (TextView) dialogDetailsView.findViewById(R.id.item_size);
                    okButtonDetails = (Button) dialogDetailsView.findViewById(R.id.btn_ok);
                    lytResolution = (LinearLayout) dialogDetailsView.findViewById(R.id.lyt_resolution);
                    lytArtist = (LinearLayout) dialogDetailsView.findViewById(R.id.lyt_artist);
                    lytAlbum = (LinearLayout) dialogDetailsView.findViewById(R.id.lyt_album);

                    int selectedMediaPosition;
                    // The loop fills every field from each selected position in turn, so with one
                    // selection it runs once and shows that item.
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        selectedMediaPosition = selectedItems.get(i);
                        itemTitle.setText(mediaItems.get(selectedMediaPosition).getTitle());
                        itemName.setText(mediaItems.get(selectedMediaPosition).getName());
                        itemPath.setText(mediaItems.get(selectedMediaPosition).getData());
                        itemDateAdded.setText(mediaItems.get(selectedMediaPosition).getDateAdded());
                        itemMime.setText(mediaItems.get(selectedMediaPosition).getMime());

                        // Any item that is not a Video is cast to Audio, and the rows that do not
                        // apply to the type are hidden.
                        if (mediaItems.get(selectedMediaPosition) instanceof Video) {
                            titleDetails.setText("Video Details");
                            lytArtist.setVisibility(View.GONE);
                            lytAlbum.setVisibility(View.GONE);
                            itemResolution.setText(((Video) mediaItems.get(selectedMediaPosition)).getResolution());
                        } else {
                            titleDetails.setText("Audio Details");
                            lytResolution.setVisibility(View.GONE);
                            itemArtist.setText(((Audio) mediaItems.get(selectedMediaPosition)).getArtist());
                            itemAlbum.setText(((Audio) mediaItems.get(selectedMediaPosition)).getAlbum());
                        }

                        itemDuration.setText(mediaItems.get(selectedMediaPosition).getDuration());
                        itemSize.setText(mediaItems.get(selectedMediaPosition).getSizeReadable());
                    }
                } else {
                    // Multiple Audios/Videos selected
                    dialogDetailsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_media_items, null);
                    totalSelected = (TextView) dialogDetailsView.findViewById(R.id.total_selected);
                    itemSize = (TextView) dialogDetailsView.findViewById(R.id.item_size);
                    okButtonDetails = (Button) dialogDetailsView.findViewById(R.id.btn_ok);
                    totalSelected.setText("" + mediaItemsAdapter.getSelectedItemCount());

                    // Sizes are summed in a long. For example, items of 1000 and 2500 bytes give
                    // 3500, which humanReadableByteCount formats with its second argument false.
                    long totalSize = 0;
                    int selectedMediaPosition;
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        selectedMediaPosition = selectedItems.get(i);
                        totalSize += mediaItems.get(selectedMediaPosition).getSize();
                    }

                    itemSize.setText(TimeAndDateUtility.humanReadableByteCount(totalSize, false));
                }

                final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                detailsDialog.setContentView(dialogDetailsView);
                detailsDialog.show();

                okButtonDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });

                // Unlike the other cases, this one ends with break, so control falls through to
                // the final return.
                break;

            case R.id.menu_play:
                // Only the first selected position is played.
                playVideo(selectedItems.get(0));
                return true;

            case R.id.menu_share:
                // The file at the first selected item's path is scanned first, because the share
                // intent needs the content Uri that the scanner hands to the callback.
                MediaScannerConnection.scanFile(getActivity(), new String[]{mediaItems.get(selectedItems.get(0)).getData()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // Share video
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                // The title is read from mediaItems again inside the callback, so
                                // it relies on the list and selection being the same as when the
                                // scan started.
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mediaItems.get(selectedItems.get(0)).getTitle());
                                shareIntent.putExtra(Intent.EXTRA_TITLE, mediaItems.get(selectedItems.get(0)).getTitle());
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                // The fragment's context field is used here instead of
                                // getActivity.
                                context.startActivity(Intent.createChooser(shareIntent, "Share this video"));
                            }
                        });
                return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps arrive through the gesture listener with whatever child view lay under the touch,
        // or null; only views whose id is R.id.item count.
        if (v != null && v.getId() == R.id.item) {
            int position = rvVideos.getChildAdapterPosition(v);
            if (actionMode != null) {
                myToggleSelection(position);
                actionMode.invalidate();
                // Deselecting the last item closes the action mode, so an empty selection is never
                // left open.
                if (mediaItemsAdapter.getSelectedItemCount() == 0) {
                    actionMode.finish();
                }
            } else {
                // Outside action mode a tap plays the item at that position.
                playVideo(position);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The order of items in this menu decides which two entries onPrepareActionMode shows or
        // hides by index.
        mode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cached before anything else, because the history lookup, the adapter and
        // the layout managers all use it.
        context = getActivity();
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_videos_list, container, false);

        fragArgs = getArguments();
        // The source is chosen from the arguments: a non-null "history" string means the saved
        // history, otherwise "folder_path" is loaded; with no arguments the shared MainActivity
        // list is used.
        if (fragArgs != null) {
            if (fragArgs.getString("history") != null) {
                List<MediaItem> tempList = HistoryUtility.getHistory(context);
                if (tempList != null) {
                    mediaItems = tempList;
                }
            } else {
                MediaItemDataLoader mediaItemDataLoader = new MediaItemDataLoader(getActivity());
                mediaItems = mediaItemDataLoader.fetchMediaItemByFolder(fragArgs.getString("folder_path"));
            }
        } else {
            mediaItems = MainActivity.mediaItems;
        }

        // Sorting by lower-cased title makes the order ignore case. With no arguments this sorts
        // the MainActivity list itself, because the field holds the same reference.
        Collections.sort(mediaItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem mediaItem1, MediaItem mediaItem2) {
                return mediaItem1.getTitle().toLowerCase().compareTo(mediaItem2.getTitle().toLowerCase());
            }
        });

        // The adapter is made after sorting, so adapter positions match mediaItems indexes, which
        // playVideo and the action mode rely on.
        mediaItemsAdapter = new MediaItemsAdapter(context, mediaItems);

        rvVideos = (MyRecyclerView) view.findViewById(R.id.rv_videos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideos.setLayoutManager(layoutManager);
        rvVideos.setHasFixedSize(true);
        rvVideos.setAdapter(mediaItemsAdapter);
        // This replaces the layout manager set a few lines above, so the RecyclerView ends up with
        // a new default LinearLayoutManager.
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        // The fragment listens to the RecyclerView's touches so it can pass them to
        // gestureDetector in onInterceptTouchEvent.
        rvVideos.addOnItemTouchListener(this);

        // gestureDetector turns raw touches into single taps and long presses, which the inner
        // listener maps to onClick and to starting action mode.
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        // Ads code
        adsUtil = new AdsUtil(getActivity());
        adView = (AdView) view.findViewById(R.id.adView);
        adsUtil.loadBannerAd(adView);

        return view;

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode returns taps to play mode, whether the mode closed from the UI,
        // after a delete, or in onPause.
        actionMode = null;
        mediaItemsAdapter.clearSelections();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Every event is shown to the detector, and returning false lets the RecyclerView keep
        // handling scrolling itself.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onPause() {
        // The action mode is closed when the fragment pauses, which also clears the selections
        // through onDestroyActionMode.
        if (actionMode != null) {
            actionMode.finish();
        }

        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The two items at menu indexes 0 and 1 are shown only for a single selection; with zero
        // selected, visibility is left as it was.
        if (mediaItemsAdapter.getSelectedItemCount() == 1) {
            // Show the first two menu items for a single selection
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
        } else if (mediaItemsAdapter.getSelectedItemCount() > 1) {
            // Hide the first two menu items for multiple selections
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title follows the same choice as onCreateView: "History", the folder name from the
        // arguments, or the all-media string.
        if (fragArgs != null) {
            if (fragArgs.getString("history") != null) {
                // Setting Custom Actionbar title
                ((MainActivity) getActivity()).setActionBarTitle(context.getResources().getString(R.string.history));
            } else {
                // Setting Custom Actionbar title
                ((MainActivity) getActivity()).setActionBarTitle(fragArgs.getString("folder_name"));
            }
        } else {
            // Setting Custom Actionbar title
            ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_media));
        }

        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    /**
     * Deletes the given media IDs on a background thread, then has the host MainActivity reload
     * its videos and folders on the main thread.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {
        @SafeVarargs
        protected final Void deleteVideosInBackground(List<Long>... videoIds) {
            MediaItemDataLoader mediaItemDataLoader = new MediaItemDataLoader(context);
            // Only the first list passed to execute is deleted.
            mediaItemDataLoader.deleteVideos(videoIds[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<Long>... params) {
            // Runs on the worker thread and hands the varargs straight to
            // deleteVideosInBackground.
            return deleteVideosInBackground(params);
        }

        /**
         * This runs on the main thread after the deletion, so the host activity can reload its
         * lists: the one the fragment was made in, as the fragment may have left it by now.
         */
        protected void onDeleteFinished(Void aVoid) {
            // Reload videos and folders
            ((MainActivity) context).loadVideosAndFoldersList(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the reload in onDeleteFinished can touch
            // the activity's views.
            onDeleteFinished(result);
        }
    }

    /**
     * Maps detected gestures on the RecyclerView to actions: a long press starts selection, and a
     * confirmed single tap becomes a click.
     */
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {

            // findChildViewUnder returns null when the press is on empty space, and then nothing
            // starts.
            View view = rvVideos.findChildViewUnder(e.getX(), e.getY());
            // While action mode is already open, a long press does nothing; further selections are
            // made with taps in onClick.
            if (actionMode != null) {
                return;
            }
            // Start the CAB using the ActionMode.Callback defined above
            if (view != null) {
                // actionMode is assigned before myToggleSelection, which writes the count into its
                // title.
                actionMode = getActivity().startActionMode(MediaItemsFragment.this);
                int position = rvVideos.getChildAdapterPosition(view);
                myToggleSelection(position);
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed fires only once a double tap is ruled out, and the view may be
            // null, which onClick ignores.
            View v = rvVideos.findChildViewUnder(e.getX(), e.getY());
            onClick(v);
            return super.onSingleTapConfirmed(e);
        }
    }
}
