/*
 * Lists songs with a title, a formatted duration, an icon in MainActivity.selectColor and a
 * checkbox for choosing songs. The chosen rows live in selectedPositions, a list owned by the
 * caller, and binding syncs each checkbox with it. Every checkbox change, whether from the box or
 * from a tap on the song image, recolors the title and is reported through OnBoxCheckListener with
 * the row position.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.List;

/**
 * 加载添加视图列表
 */
public class ListAddMusicAdapter extends RecyclerView.Adapter<ListAddMusicAdapter.ViewHolder> {
    private List<Music> musics;//歌曲数据
    /**
     * Read once from R.color.black in the constructor and used for the titles of unchecked rows.
     */
    private int defaultColor;//默认画笔颜色
    /**
     * Read by reference on every bind, so changes the caller makes show on the next bind.
     */
    private List<Integer> selectedPositions;//选中的位置集合
    private OnBoxCheckListener onBoxCheckListener;

    public void setOnBoxCheckListener(OnBoxCheckListener onBoxCheckListener) {
        this.onBoxCheckListener = onBoxCheckListener;
    }

    /**
     * musics stays null until setData, so the list has zero rows before that.
     */
    public ListAddMusicAdapter(Context context) {
        defaultColor = context.getResources().getColor(R.color.black);
    }

    public void setSelectedPositions(List<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    public void setData(List<Music> musics) {
        this.musics = musics;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaddmusic_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //加载数据
        holder.getSongName().setText(musics.get(position).getTitle());
        holder.getDuration().setText(getTime(musics.get(position).getDuration()));
        holder.getMusicItemIcon().setBackgroundColor(MainActivity.selectColor);
        //设置事件
        holder.getSelectBox().setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.getSongName().setTextColor(MainActivity.selectColor);
                } else {
                    holder.getSongName().setTextColor(defaultColor);
                }
                if (onBoxCheckListener != null)
                    onBoxCheckListener.onBoxCheckListener(position, isChecked);
            }
        });

        // The entries are adapter positions, not music ids, so the selection follows
        // positions if the data list changes.
        if (selectedPositions != null && selectedPositions.contains(position)) {
            // setChecked is called only when the state differs, so a row already in the right
            // state neither recolors nor reports.
            if (!holder.getSelectBox().isChecked()) {
                holder.getSelectBox().setChecked(true);
            }
        } else {
            if (holder.getSelectBox().isChecked()) {
                holder.getSelectBox().setChecked(false);
            }
        }

        // Tapping the image toggles the box, and the change goes through the same listener as a
        // tap on the box.
        holder.getMusicIma().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getSelectBox().isChecked()) {
                    holder.getSelectBox().setChecked(false);
                } else {
                    holder.getSelectBox().setChecked(true);
                }
            }
        });
    }

    /**
     * 返回[x：xx]或者[xx]的时间数值
     *
     * @param length 毫秒值
     * @return
     */
    private String getTime(int length) {
        // Example: 185000 ms is 185 s, more than 60, so the text starts with "3:" and the rest is
        // 185 % 60 = 5, padded to give "3:05"; 45000 ms gives "45" and 5000 ms gives "05".
        StringBuilder stringBuilder = new StringBuilder();
        if (length / 1000 > 60) {
            stringBuilder.append((length / 1000) / 60).append(":");
            length = (length / 1000) % 60;
        } else {
            length = length / 1000;
        }
        if (length < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(length);
        return stringBuilder.toString();
    }

    @Override
    public int getItemCount() {
        // The list is null before setData and after detach, which gives zero rows.
        return musics == null ? 0 : musics.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Both lists are cleared on detach, so setData and setSelectedPositions must be called again
        // before the adapter is reused.
        selectedPositions = null;
        musics = null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView musicItemIcon;
        private final TextView songName;
        private final TextView mDuration;
        private final ImageView musicIma;
        private final CheckBox selectBox;

        public ViewHolder(View v) {
            super(v);
            musicItemIcon = (ImageView) v.findViewById(R.id.musicItemIcon);
            songName = (TextView) v.findViewById(R.id.songName);
            mDuration = (TextView) v.findViewById(R.id.mDuration);
            musicIma = (ImageView) v.findViewById(R.id.musicIma);
            selectBox = (CheckBox) v.findViewById(R.id.selectBox);
        }

        public ImageView getMusicItemIcon() {
            return musicItemIcon;
        }

        public TextView getSongName() {
            return songName;
        }

        public TextView getDuration() {
            return mDuration;
        }

        public ImageView getMusicIma() {
            return musicIma;
        }

        public CheckBox getSelectBox() {
            return selectBox;
        }
    }

    /**
     * Receives the row position and the box's new checked state.
     */
    public interface OnBoxCheckListener {
        void onBoxCheckListener(int position, boolean isChecked);
    }
}
