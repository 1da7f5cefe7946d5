/*
 * Fills row_folder rows for SelectableAdapter, which inflates them and paints selection; each row
 * shows a folder's name and count.
 */
package com.valdador.hdvideoplayer.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valdador.hdvideoplayer.Models.Folder;
import com.valdador.hdvideoplayer.R;

import java.util.List;

public class FoldersAdapter extends SelectableAdapter<Folder> {

    public FoldersAdapter(Context context, List<Folder> folders) {
        super(context, folders, R.layout.row_folder);
    }

    /**
     * The count both picks the plural form and fills its number, e.g. 2 items gives the plural
     * text showing 2.
     */
    @Override
    protected void bindRow(View row, Folder folder) {
        ((TextView) row.findViewById(R.id.tv_folder_name)).setText(folder.getName());
        ((TextView) row.findViewById(R.id.tv_folder_count)).setText(context.getResources()
                .getQuantityString(R.plurals.items_count, folder.getTotalVideos(), folder.getTotalVideos()));
    }
}
