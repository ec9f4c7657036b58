/*
 * RecyclerView adapter that shows one row per scanned Bluetooth device, with a numbered name and
 * the MAC address. Row taps are passed to an OnItemClickLitener as the row position. The activity
 * swaps the whole list through notifyDataSetChangeds whenever a new scan result arrives.
 */
package com.caltefen.www.search.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.R;
import com.caltefen.www.search.mode.dao.SearchBlueToothBean;

import java.util.ArrayList;
import java.util.List;

public class SearchBlueToothAdapter extends RecyclerView.Adapter<SearchBlueToothAdapter.ViewHolder> {

    private Context mContext;
    private OnItemClickLitener mOnItemClickListener;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list reference, so the caller and the adapter share one list.
     */
    private List<SearchBlueToothBean> mDeviceList;

    public SearchBlueToothAdapter(Context context, List<SearchBlueToothBean> deviceList) {
        mContext = context;
        mDeviceList = deviceList;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(SearchBlueToothAdapter.OnItemClickLitener onItemClickLitener) {
        mOnItemClickListener = onItemClickLitener;
    }

    @Override
    public SearchBlueToothAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,  int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mInflater.inflate(R.layout.item_search_blue_tooth, viewGroup, false);
        ViewHolder viewHolder = new SearchBlueToothAdapter.ViewHolder(view);
        viewHolder.rl_search_item_blue_tooth = view.findViewById(R.id.rl_search_item_blue_tooth);
        viewHolder.tv_item_search_blue_tooth_name = view.findViewById(R.id.tv_item_search_blue_tooth_name);
        viewHolder.tv_item_search_blue_tooth_mac_address = view.findViewById(R.id.tv_item_search_blue_tooth_mac_address);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchBlueToothAdapter.ViewHolder holder, final int position) {
        // A listener must be set before the first tap; with none set, a tap throws
        // NullPointerException.
        holder.rl_search_item_blue_tooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                mOnItemClickListener.onItemClick(position);
            }
        });
        holder.tv_item_search_blue_tooth_mac_address.setText(mDeviceList.get(position).getBlueToothMac());
        // Appends a 1-based index to the name, e.g. name "Alarm" at position 0 shows "Alarm1"; a
        // null name shows "null1".
        holder.tv_item_search_blue_tooth_name.setText(mDeviceList.get(position).getBlueToothName() + (position + 1));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_search_item_blue_tooth;
        TextView tv_item_search_blue_tooth_name;
        TextView tv_item_search_blue_tooth_mac_address;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Swaps in the new list and redraws every row, since no per-item change is tracked.
     */
    public void notifyDataSetChangeds(ArrayList<SearchBlueToothBean> mDeviceList) {
        this.mDeviceList = mDeviceList;
        notifyDataSetChanged();
    }

    public interface OnItemClickLitener {
        void onItemClick(int position);
    }

}
