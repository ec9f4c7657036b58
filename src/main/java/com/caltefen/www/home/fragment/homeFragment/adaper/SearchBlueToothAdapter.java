/*
 * Holds the Bluetooth devices found by a search and shows each one as a row with its label, MAC
 * address and signal strength. The list passed in is used directly, so the adapter and its caller
 * share one list until notifyDataSetChangeds swaps in another. addDevice adds new devices and
 * updates the signal of known ones. The click listener set through setOnItemClickListener receives
 * the row position when a row is long-pressed.
 */
package com.caltefen.www.home.fragment.homeFragment.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.R;
import com.caltefen.www.search.mode.dao.SearchBlueToothBean;

import java.util.List;

public class SearchBlueToothAdapter extends RecyclerView.Adapter<SearchBlueToothAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SearchBlueToothBean> mDeviceList;
    private OnItemClickLitener mOnItemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_search_item_blue_tooth;
        TextView tv_item_search_blue_tooth_name,tv_item_search_blue_tooth_mac_address,tv_item_search_blue_tooth_on_connection,rssi;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes the caller makes show
     * up after a refresh.
     */
    public SearchBlueToothAdapter(Context context, List<SearchBlueToothBean> mDeviceList) {
        mContext = context;
        this.mDeviceList = mDeviceList;
        mInflater = LayoutInflater.from(mContext);

    }


    /**
     * A device counts as known when a bean holding only this MAC is found by contains and indexOf,
     * which both rely on SearchBlueToothBean.equals.
     */
    public void addDevice(String mac,String name, int rssi) {

        SearchBlueToothBean mSearchBlueToothBean = new SearchBlueToothBean();
        mSearchBlueToothBean.setBlueToothMac(mac);

        if(mDeviceList.contains(mSearchBlueToothBean)){

            SearchBlueToothBean bean = mDeviceList.get(mDeviceList.indexOf(mSearchBlueToothBean));
            // A known entry only gets its RSSI changed here, so the row shows the new value the
            // next time it is bound.
            bean.setRssi(rssi);
        }else {

            mSearchBlueToothBean.setOnConnection(0);
            mSearchBlueToothBean.setRssi(rssi);
            mSearchBlueToothBean.setName(name);
            // Every added device gets the same fixed label, and the name parameter is stored
            // separately through setName.
            mSearchBlueToothBean.setBlueToothName("报警器");

            mDeviceList.add(mSearchBlueToothBean);

            this.notifyDataSetChanged();
        }

    }

    public interface OnItemClickLitener {
        void onItemClick( int position);
    }

    public void setOnItemClickListener(OnItemClickLitener clickListener) {
        this.mOnItemClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_blue_tooth, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.rl_search_item_blue_tooth = view.findViewById(R.id.rl_search_item_blue_tooth);
        viewHolder.tv_item_search_blue_tooth_name = view.findViewById(R.id.tv_item_search_blue_tooth_name);
        viewHolder.tv_item_search_blue_tooth_mac_address = view.findViewById(R.id.tv_item_search_blue_tooth_mac_address);
        viewHolder.tv_item_search_blue_tooth_on_connection = view.findViewById(R.id.tv_item_search_blue_tooth_on_connection);
        viewHolder.rssi = view.findViewById(R.id.rss);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The position is captured when the row is bound. The listener must be set before any row
        // is long-pressed.
        holder.rl_search_item_blue_tooth.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemClickListener.onItemClick(position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        holder.tv_item_search_blue_tooth_mac_address.setText(mDeviceList.get(position).getBlueToothMac());
        // The row number is appended to the shared label, so the first row (position 0) shows the
        // label followed by 1.
        holder.tv_item_search_blue_tooth_name.setText(mDeviceList.get(position).getBlueToothName()+(position+1));
        // The int is turned into a string first, because TextView.setText(int) would read it as a
        // string resource id.
        holder.rssi.setText(""+mDeviceList.get(position).getRssi());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDeviceList == null ? 0 : mDeviceList.size();
    }


    /**
     * Replaces the list reference itself, so later addDevice calls write into the new list.
     */
    public void notifyDataSetChangeds(List<SearchBlueToothBean> mDeviceList){

        this.mDeviceList = mDeviceList;
        this.notifyDataSetChanged();
    }


}
