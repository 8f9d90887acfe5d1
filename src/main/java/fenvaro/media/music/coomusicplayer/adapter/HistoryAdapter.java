/*
 * Shows history entries as rows of song titles, each with a delete button. A click on a row or on
 * its delete button reports the holder's position to the matching static listener, and nothing
 * happens while that listener is unset.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.History;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.List;

/**
 * 历史记录适配器
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Both listeners are static, so the most recently set callbacks receive events
     * from every HistoryAdapter.
     */
    private static OnDeleteLisntener onDeleteListener;//接口
    /**
     * The caller's list is shown as is; after it removes an entry it must notify the adapter
     * before the rows change.
     */
    private List<History> histories;//历史数据集合
    private static SongPlayAdapter.OnItemClickListener onItemListener;//item点击事件接口

    public HistoryAdapter(List<History> histories) {
        this.histories = histories;
    }

    public void setOnDeleteListener(OnDeleteLisntener listener) {
        this.onDeleteListener = listener;
    }

    public void setOnItemClickListener(SongPlayAdapter.OnItemClickListener listener) {
        onItemListener = listener;
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.getSongTitle().setText(histories.get(position).getSongs());//加载数据
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, viewGroup, false);
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView songTitle;//歌曲名

        public ViewHolder(View v) {
            super(v);
            songTitle = (TextView) v.findViewById(R.id.songTitle);
            // Listeners are set once per holder and getPosition is read at click time, so a
            // recycled holder reports the position it now shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onItemClick(getPosition());
                    }
                }
            });
            // The delete button takes its own clicks, so a tap on it calls delete and not the
            // row's click listener.
            v.findViewById(R.id.historyDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        onDeleteListener.delete(getPosition());
                    }
                }
            });
        }

        public TextView getSongTitle() {
            return songTitle;
        }
    }

    /*删除接口*/
    public interface OnDeleteLisntener {
        /**
         * position is the adapter position of the row whose delete button was tapped.
         */
        void delete(int position);
    }
}
