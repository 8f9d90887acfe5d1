/*
 * Lists SongList entries, each row showing a title and its song count, and reports taps by
 * position to a single OnItemClickListener. The list can be given in the constructor or replaced
 * later through setData, and a null list shows no rows.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.List;

public class SongPlayAdapter extends RecyclerView.Adapter<SongPlayAdapter.ViewHodler> {

    /**
     * Each adapter keeps the listener of the screen that set it; a null listener makes clicks do
     * nothing.
     */
    private OnItemClickListener onItemListener = null;
    private List<SongList> songLists = null;

    public SongPlayAdapter(List<SongList> songLists) {
        this.songLists = songLists;
    }

    public void setListener(OnItemClickListener listener) {
        onItemListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Lets a caller tell whether a list has been supplied yet; an empty list still counts as data
     * here.
     */
    public boolean isDataNull() {
        return songLists == null;
    }

    public void setData(List<SongList> songLists) {
        this.songLists = songLists;
        // Without this the RecyclerView would keep showing rows from the previous list; this call
        // rebinds every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songLists == null ? 0 : songLists.size();
    }

    @Override
    public void onBindViewHolder(ViewHodler viewHolder, int position) {
        viewHolder.getSongPlayName().setText(songLists.get(position).getTitle());
        // The count is appended as plain text, so 5 becomes 5 Musics.
        viewHolder.getMusicCount().setText(songLists.get(position).getSongCounts() + " Musics");
    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.songplay_item, viewGroup, false);
        return new ViewHodler(v);
    }

    /**
     * An inner class, so the click handler reads this adapter's current onItemListener at the
     * moment of the tap.
     */
    public class ViewHodler extends RecyclerView.ViewHolder {

        private final TextView songPlayName;
        private final TextView musicCounts;

        public ViewHodler(View v) {
            super(v);
            songPlayName = (TextView) v.findViewById(R.id.songPlayName);
            musicCounts = (TextView) v.findViewById(R.id.num);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        // The position is passed unshifted, since this adapter has no header row.
                        onItemListener.onItemClick(getPosition());
                    }
                }
            });
        }

        public TextView getSongPlayName() {
            return songPlayName;
        }

        public TextView getMusicCount() {
            return musicCounts;
        }
    }
}
