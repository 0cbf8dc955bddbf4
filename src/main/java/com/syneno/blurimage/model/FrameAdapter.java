/*
 * Binds a list of FrameModel entries to rows showing a name and an image and highlights one
 * selected row. itemChoose holds the selection; a row click reports its position to the callback,
 * moves itemChoose there and rebinds every row so the colors swap.
 */
package com.syneno.blurimage.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syneno.blurimage.R;
import com.syneno.blurimage.interfaces.ListStickerCallback;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
    private Context context;
    private ArrayList<FrameModel> list;
    private ListStickerCallback callback;
    /**
     * Starts at 0, so the first row is highlighted before any click; changing it from outside
     * needs a notifyDataSetChanged to show.
     */
    public int itemChoose = 0;

    public FrameAdapter(Context context, ArrayList<FrameModel> list, ListStickerCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public FrameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FrameModel model = list.get(position);
        holder.txt_name.setText(model.getName());
        Glide.with(context).load(model.getResource()).into(holder.img_frame);
        // position is captured at bind time; the callback hears it before itemChoose changes.
        holder.itemView.setOnClickListener(view -> {
            if (callback != null) {
                callback.onClickPosition(position);
            }
            itemChoose = position;
            notifyDataSetChanged();
        });
        // Both branches set all three colors, since recycled holders keep the styling of their
        // previous row: the selected row gets white text and icon on text_crop, others the
        // reverse.
        if (itemChoose == position) {
            holder.txt_name.setTextColor(context.getResources().getColor(R.color.white));
            holder.img_frame.setColorFilter(context.getResources().getColor(R.color.white));
            holder.bg.setBackgroundColor(context.getResources().getColor(R.color.text_crop));
        } else {
            holder.txt_name.setTextColor(context.getResources().getColor(R.color.text_crop));
            holder.img_frame.setColorFilter(context.getResources().getColor(R.color.text_crop));
            holder.bg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the list passed to the constructor, which must be non-null.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView img_frame;
        LinearLayout bg;

        ViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            img_frame = itemView.findViewById(R.id.img_frame);
            bg = itemView.findViewById(R.id.bg);
        }
    }
}
