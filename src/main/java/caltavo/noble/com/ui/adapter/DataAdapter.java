/*
 * Binds a list of HealthData records to RecyclerView rows. Each row is inflated from one layout,
 * and its HistoryView shows the day of month, weekday, steps and heart rate for that position. An
 * optional click listener reports the tapped position back to the caller; HealthHistoryFragment
 * uses it to move its LocateCenterHorizontalView. As that view's auto-locate adapter, it also
 * hands out the most recently inflated row view through getItemView.
 */
package caltavo.noble.com.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import caltavo.noble.com.R;
import caltavo.noble.com.ui.widget.HistoryView;
import caltavo.noble.com.ui.widget.LocateCenterHorizontalView;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.HistoryViewHolder> implements LocateCenterHorizontalView.IAutoLocateHorizontalView {
    private List<HealthData> mDatas;
    private Context mContext;
    private OnItemClickListener listener;
    /**
     * Last row inflated, overwritten on every onCreateViewHolder call and null until the first
     * one, so getItemView returns null before any row exists.
     */
    private View mView;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClicked(int position);
    }
    public DataAdapter(Context context,List<HealthData> data){
        this.mContext = context;
        this.mDatas = data;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        mView  = LayoutInflater.from(mContext).inflate(R.layout.data_view,viewGroup,false);
        return new HistoryViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // The listener is read at bind time, so rows bound before setListener get no click handler
        // until they are rebound.
        if(listener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(position);
                }
            });
        }
        holder.historyView.setDayInMonth(mDatas.get(position).getDay());
        holder.historyView.setDayInWeek(mDatas.get(position).getWeekOfDay());
        holder.historyView.setSteps(mDatas.get(position).getSteps());
        // Heart rate is stored as a float and the cast truncates toward zero, e.g. 72.9 is shown
        // as 72.
        holder.historyView.setHeartrate((int)mDatas.get(position).getHeartrate());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return (mDatas==null)?0:mDatas.size();
    }

    @Override
    public void onViewSelected(boolean isSelected, int pos, RecyclerView.ViewHolder holder, int type) {
    }

    @Override
    public View getItemView() {
        return mView;
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder{
        HistoryView historyView;
        HistoryViewHolder(View v) {
            super(v);
            historyView = v.findViewById(R.id.history_view);
        }
    }

    public List<HealthData> getData(){
        return mDatas;
    }
}
