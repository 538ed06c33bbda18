/*
 * Fills a RecyclerView grid with channel names, one centered TextView per channel, and reports
 * taps to an optional listener. The list reference is kept as given, so a caller that changes it
 * must call the adapter's notify methods.
 */
package com.zenreren.qmw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenreren.qmw.listener.OnRecyclerItemClickListener;
import com.zenreren.qmw.net.response.ArtTypeResponse;

import java.util.List;

/**
 * 频道选择弹窗的网格, 每格显示频道名
 */
public class ArtTypeAdapter extends RecyclerView.Adapter<ArtTypeAdapter.ViewHolder> {

    private final Context context;
    private final List<ArtTypeResponse.DatasBean> datas;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnRecyclerItemClickListener onItemClickListener;

    public ArtTypeAdapter(Context context, List<ArtTypeResponse.DatasBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Padding is in pixels and text size in sp, as these plain setter forms take them.
        textView.setPadding(0, 24, 0, 24);
        textView.setTextSize(16);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(datas.get(position).getArt_typename());
        // A fresh listener is set on each bind because holders are reused for other positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at tap time so it follows later moves; it can be
                    // NO_POSITION (-1) while a data change is still pending.
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
