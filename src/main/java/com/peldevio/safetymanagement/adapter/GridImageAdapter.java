/*
 * Backs a RecyclerView grid of image paths held in one list that callers fill through getData. The
 * item count is the photo count, plus one while that count is below mSelectMax, and that extra
 * last position becomes the add cell, whose tap calls the listener. Each photo cell loads its path
 * with Glide and shows a delete mark that removes the entry and refreshes the whole grid.
 */
package com.peldevio.safetymanagement.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.peldevio.safetymanagement.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked photo paths. While fewer than the maximum are picked, an add cell follows the
 * photos. A photo's delete mark removes it.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    /**
     * Both view types share one layout; only the binding tells them apart.
     */
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference: callers add paths to getData() and then call notifyDataSetChanged.
     */
    private List<String> mDataList = new ArrayList<>();
    /**
     * setSelectMax does not refresh the grid, so a new cap shows only after the next notify call.
     */
    private int mSelectMax = 3;
    private onAddPicClickListener mOnAddPicClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mOnAddPicClickListener = listener;
    }

    public void setSelectMax(int selectMax) {
        mSelectMax = selectMax;
    }

    public List<String> getData() {
        return mDataList;
    }

    /**
     * The add cell sits just past the last photo: with two photos it is position 2.
     */
    private boolean isAddPosition(int position) {
        return position == mDataList.size();
    }

    @Override
    public int getItemCount() {
        // With the default cap of 3, two photos give 3 items (two photos and the add cell), and
        // three photos give 3 items with no add cell.
        return mDataList.size() < mSelectMax ? mDataList.size() + 1 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isAddPosition(position) ? TYPE_ADD : TYPE_PHOTO;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // The add cell shows a fixed drawable and hides the delete mark, and the whole cell is
            // its tap target.
            holder.ivImage.setImageResource(R.drawable.upload_drawable_addimage);
            holder.ivDelete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (mOnAddPicClickListener != null) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        String path = mDataList.get(position);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.upload_ic_loading)
                .error(R.drawable.upload_ic_load_fail);
        // Glide loads asynchronously and center-crops the image, showing the loading drawable
        // first and the failure drawable if the path cannot be loaded.
        Glide.with(mContext).load(path).apply(options).into(holder.ivImage);
        holder.ivDelete.setVisibility(View.VISIBLE);
        holder.ivDelete.setOnClickListener(v -> {
            // The bound position may be stale after earlier removals, so ask the holder.
            int index = holder.getAdapterPosition();
            // NO_POSITION means the holder is being removed, and the size check keeps the index
            // inside the list.
            if (index != RecyclerView.NO_POSITION && index < mDataList.size()) {
                mDataList.remove(index);
                // A full refresh is needed because the count does not always drop by one: at the
                // cap of 3, removing one of three photos still leaves 3 items, because the add
                // cell comes back.
                notifyDataSetChanged();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_grid_image);
            ivDelete = itemView.findViewById(R.id.iv_grid_image_delete);
        }
    }
}
