/*
 * Binds the shared song list in CooApplication.musicList to a playlist RecyclerView, each row with
 * title, artist and a favorite icon. The row at the stored selected position is drawn in the
 * select color, with its marker line and a highlighted background. All other rows use white text
 * and a plain selector background. The delete, favorite and play listeners are static fields, so
 * every instance shares them, and the last one set through any instance is the one all rows call.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

//正在播放页面的播放列表
public class PlayMusicListsAdapter extends RecyclerView.Adapter<PlayMusicListsAdapter.ViewHolder>{
    /**
     * Static so the static holder class can reach them. Setting one from any adapter replaces it
     * for all adapters.
     */
    private  static OnDeleteListener onDeleteListener;
    private  static AllMusicAdapter.OnFavoriteListener onFavoriteListener;
    private  static AllMusicAdapter.OnPlayLinstener onPlayListener;
    /**
     * -1 selects no row. setSelectd only stores the value, so the adapter must be refreshed for
     * the highlight to move.
     */
    private int selectP = -1;
    private int defaultColor;

    public PlayMusicListsAdapter(Context context){
        defaultColor = context.getResources().getColor(R.color.white);
    }

    /**
     * Being static, the holder has no adapter reference and reads the static listeners when
     * clicked. Listeners set after rows exist therefore still apply, and a null listener makes the
     * click do nothing.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private final ImageView line;
        private final ImageView deleteBtn;
        private final ImageView favoriteBtn;
        private final TextView songName;
        private final TextView artistName;
        private final RelativeLayout playListItem;

        public ViewHolder(View v){
            super(v);
            playListItem = (RelativeLayout)v.findViewById(R.id.playListItem);
            line = (ImageView)v.findViewById(R.id.line);
            deleteBtn = (ImageView)v.findViewById(R.id.musicDelete);
            favoriteBtn = (ImageView) v.findViewById(R.id.favoriteBtn);
            songName = (TextView)v.findViewById(R.id.songName);
            artistName = (TextView)v.findViewById(R.id.artistName);

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onDeleteListener != null)
                        onDeleteListener.delete(getPosition());
                }
            });

            favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onFavoriteListener != null)
                        onFavoriteListener.onFavorite(getPosition(), v);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker shows immediately on tap. The next bind recomputes it from
                    // selectP, so it remains only if the selected position is set to this row.
                    line.setVisibility(View.VISIBLE);
                    if(onPlayListener != null)
                        onPlayListener.onPlay(getPosition());
                }
            });
        }

        public TextView getSongName(){
            return songName;
        }

        public TextView getArtistName(){
            return artistName;
        }

        public ImageView getFavoriteBtn(){
            return favoriteBtn;
        }

        public ImageView getLineImageView(){
            return line;
        }

        public RelativeLayout getPlayListItem(){
            return playListItem;
        }
    }

    public void setOnFavoriteListener(AllMusicAdapter.OnFavoriteListener onFavorite){
        onFavoriteListener = onFavorite;
    }

    public void setOnPlayLinstener(AllMusicAdapter.OnPlayLinstener onPlay){
        onPlayListener = onPlay;
    }

    public void setOnDeleteLinstener(OnDeleteListener onDelete){
        onDeleteListener = onDelete;
    }

    public void setSelectd(int position){
        selectP = position;
    }

    public int getSelectd(){
        return selectP;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps onBindViewHolder, reading the list without a
        // check, from being called.
        return CooApplication.musicList == null ?0:CooApplication.musicList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.getSongName().setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.getArtistName().setText(CooApplication.musicList.get(position).getArtist());

        // Both the favorite branches and the selection branches set every property, since a
        // recycled holder keeps whatever the previous song left on it.
        if(CooApplication.musicList.get(position).isFavorite()){
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_on);
        }
        else{
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_2);
        }

        if(position == selectP){
            viewHolder.getSongName().setTextColor(MainActivity.selectColor);
            viewHolder.getArtistName().setTextColor(MainActivity.selectColor);
            viewHolder.getLineImageView().setVisibility(View.VISIBLE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.list_button13_bg_on);
        }
        else{
            viewHolder.getSongName().setTextColor(defaultColor);
            viewHolder.getArtistName().setTextColor(defaultColor);
            viewHolder.getLineImageView().setVisibility(View.GONE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.play_pop_up_list2_selector);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.play_playlist_item,viewGroup,false);
        return new ViewHolder(v);
    }

    public interface OnDeleteListener{
        public void delete(int position);
    }
}
