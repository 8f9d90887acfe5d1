/*
 * Shows search results in a RecyclerView, one row per Music with its title and a favorite icon
 * whose drawable follows isFavorite. Row clicks, the favorite icon and the operation button each
 * forward the row's position to one of three listeners typed by AllMusicAdapter. The listeners are
 * static, so every instance of this adapter and every ViewHolder reads the same three slots, and
 * the last setter call made through any instance wins.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.List;

public class SearchMusicsAdapter extends RecyclerView.Adapter<SearchMusicsAdapter.ViewHolder> {

    /**
     * Static, so these are shared by all instances of this adapter; a null slot makes the matching
     * click do nothing.
     */
    private static AllMusicAdapter.OnOperationListener onOperation = null;
    private static AllMusicAdapter.OnFavoriteListener onFavorite = null;
    private static AllMusicAdapter.OnPlayLinstener onPlay = null;
    private List<Music> musics;

    public SearchMusicsAdapter(List<Music> musics) {
        this.musics = musics;
    }

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener l) {
        onOperation = l;
    }

    public void setOnFavoriteListener(AllMusicAdapter.OnFavoriteListener l) {
        onFavorite = l;
    }

    public void setOnPlayListener(AllMusicAdapter.OnPlayLinstener l) {
        onPlay = l;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and musics is not read.
        return musics == null ? 0 : musics.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The on and off favorite drawables are both set explicitly on each bind, because a
        // recycled holder keeps whatever background the previous row gave it.
        if (musics.get(position).isFavorite()) {
            holder.getFavoriteIcon().setBackgroundResource(R.drawable.home_icon05_on);
        } else {
            holder.getFavoriteIcon().setBackgroundResource(R.drawable.home_icon05);
        }
        holder.getSongName().setText(musics.get(position).getTitle());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.searchitem, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * A static nested class, so its click handlers can reach only the static listener fields, not
     * an adapter instance.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView songName;
        private final ImageButton musicOperateBtn;
        private ImageButton favoriteIcon;

        public ViewHolder(View v) {
            super(v);
            favoriteIcon = (ImageButton) v.findViewById(R.id.favoriteIcon);
            musicOperateBtn = (ImageButton) v.findViewById(R.id.musicOperateBtn);
            songName = (TextView) v.findViewById(R.id.songName);
            // getPosition gives the holder's position at click time, not at creation, so a
            // recycled row reports its current index.
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFavorite != null) {
                        onFavorite.onFavorite(getPosition(), v);
                    }
                }
            });
            // A tap anywhere on the row plays it, while the favorite and operation buttons handle
            // their own taps through their own listeners.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPlay != null) {
                        onPlay.onPlay(getPosition());
                    }
                }
            });
            musicOperateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperation != null) {
                        onOperation.showOperationDialog(v, getPosition());
                    }
                }
            });
        }

        public TextView getSongName() {
            return songName;
        }

        public ImageButton getFavoriteIcon() {
            return favoriteIcon;
        }
    }
}
