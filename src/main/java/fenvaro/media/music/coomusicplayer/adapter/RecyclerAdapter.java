/*
 * Shows equalizer entries by name in a RecyclerView and reports clicks and long clicks by adapter
 * position to static listeners shared by every instance. When showSave(true) is set, an extra save
 * row in a fixed color is placed at position 0, and entry n moves to position n+1. Otherwise
 * positions match entry indices. Listeners get the raw position, so with the save row shown, a
 * caller subtracts one to reach an entry.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.EqualizerEntity;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>{
    private List<EqualizerEntity> eqs;
    private static OnItemClickListener onItemClickListener;
    private static OnItemLongClickListener onItemLongClickListener;
    private boolean isShowSave = false;

    public RecyclerAdapter(List<EqualizerEntity> _eqs){
        this.eqs = _eqs;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView eqText;

        public ViewHolder(View v){
            super(v);
            eqText = (TextView)v.findViewById(R.id.eqText);
            v.findViewById(R.id.itemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition follows moves made since binding. It returns
                    // RecyclerView.NO_POSITION while an update is pending or the holder is being
                    // removed.
                    if(onItemClickListener != null)
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });

            v.findViewById(R.id.itemLayout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onItemLongClickListener != null){
                        onItemLongClickListener.onItemLongClick(getAdapterPosition());
                    }
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return true;
                }
            });
        }

        public TextView getEqText(){
            return eqText;
        }

    }

    public void setOnItemClickListener(OnItemClickListener l){
        onItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l){
        onItemLongClickListener = l;
    }

    @Override
    public int getItemCount() {
        return isShowSave? eqs.size()+1 : eqs.size();
    }

    /**
     * Only changes the count and binding. The adapter has to be notified for the save row to
     * appear or vanish.
     */
    public void showSave(boolean show){
        this.isShowSave = show;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.eqlist_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // For 3 entries with the save row shown, the count is 4: position 0 is the save row and
        // position 2 shows entry 1. Every branch sets the text color, because a recycled holder
        // keeps the previous one.
        if(isShowSave){
            if(position == 0){
                holder.getEqText().setText(R.string.eq_save);
                holder.getEqText().setTextColor(Color.parseColor("#00FF00"));
            }
            else{
                holder.getEqText().setText(eqs.get(position-1).getName());
                holder.getEqText().setTextColor(Color.WHITE);
            }
        }
        else{
            holder.getEqText().setText(eqs.get(position).getName());
            holder.getEqText().setTextColor(Color.WHITE);
        }

    }

    public interface OnItemLongClickListener{
        public void onItemLongClick(int position);
    }

    public interface OnItemClickListener{
        public void onItemClick(int position);
    }

}
