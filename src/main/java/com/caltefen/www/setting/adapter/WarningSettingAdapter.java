/*
 * Binds a list of AlarmBean items to rows showing each phone name, drawing rows whose is_selected
 * is 1 with the orange frame and text and all others with the blue frame and gray text. Row taps
 * pass the bound position to the single listener set through setOnItemClickListener, and
 * notifyDataSetChangeds swaps in a new list and redraws every row.
 */
package com.caltefen.www.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.R;
import com.caltefen.www.setting.fragment.alarmSetting.mode.dao.AlarmBean;

import java.util.ArrayList;

public class WarningSettingAdapter extends RecyclerView.Adapter<WarningSettingAdapter.ViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(int pos);
    }

    /**
     * Must be set before any row is tapped: the click handler calls it without a null check.
     */
    private OnItemClickLitener mOnItemClickListener;
    //获取上下文
    private Context mContext;
    //填充器
    private LayoutInflater mInflater;
    //数据源
    private ArrayList<AlarmBean> data;

    public WarningSettingAdapter(Context context, ArrayList<AlarmBean> data) {
        this.mContext = context;
        // The list is kept by reference, so changes made to it elsewhere appear after a notify
        // call.
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickLitener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_setting_models, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.rl_item_models = view.findViewById(R.id.rl_item_models);
        //填充数据的TextView
        viewHolder.tv_item_phone_models = view.findViewById(R.id.tv_item_phone_models);
        return viewHolder;
    }

    /**
     * 数据的绑定显示
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tv_item_phone_models.setText(data.get(position).getPhone_name());
        // Only 1 counts as selected; 0, 2 or any other value draws the unselected style.
        if (data.get(position).getIs_selected() == 1) {
            holder.tv_item_phone_models.setBackgroundResource(R.drawable.orange_frame);
            holder.tv_item_phone_models.setTextColor(ContextCompat.getColor(mContext, R.color.colorOrangeFF7E56));
        } else {
            holder.tv_item_phone_models.setBackgroundResource(R.drawable.blue_frame);
            holder.tv_item_phone_models.setTextColor(ContextCompat.getColor(mContext, R.color.colorgray999999));
        }
        holder.rl_item_models.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(position);
            }
        });

    }

    /**
     * 重写方法，返回数据数量
     */
    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    /**
     * 添加或刷新数据
     */
    public void notifyDataSetChangeds(ArrayList<AlarmBean> data) {
        // Every row is rebound, so the positions captured by the click handlers match the new
        // list; passing null leaves zero rows.
        this.data = data;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_item_phone_models;
        RelativeLayout rl_item_models;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
