/*
 * Binds the shared song list in CooApplication.musicList to a RecyclerView, one row per song with
 * title, artist, formatted duration and a favorite icon. One position, stored by setSelectd, is
 * highlighted with the select color, a visible marker line and a highlighted background. Every
 * other row gets the default black text and a plain selector background. Each holder wires its
 * delete button, favorite button and whole row to the adapter's delete, favorite and play
 * listeners. These are read at click time, so they may be set after rows exist.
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

public class MainPlayMusicListsAdapter extends RecyclerView.Adapter<MainPlayMusicListsAdapter.ViewHolder>{
    private  OnDeleteListener onDeleteListener;
    private  AllMusicAdapter.OnFavoriteListener onFavoriteListener;
    private  AllMusicAdapter.OnPlayLinstener onPlayListener;
    /**
     * Position of the highlighted row. -1 matches no position, so nothing is highlighted until
     * setSelectd is called.
     */
    private int selectP = -1;

    private int defaultColor;
    public MainPlayMusicListsAdapter(Context context){
        defaultColor = context.getResources().getColor(R.color.black);
    }

    /**
     * Declared as an inner class so its click handlers read the enclosing adapter's current
     * listener fields. A listener left null makes that click do nothing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private final ImageView line;
        private final ImageView deleteBtn;
        private final ImageView favoriteBtn;
        private final TextView songName;
        private final TextView artistName;
        private final TextView totalTime;
        private final RelativeLayout playListItem;

        public ViewHolder(View v){
            super(v);
            line = (ImageView)v.findViewById(R.id.line);
            deleteBtn = (ImageView)v.findViewById(R.id.musicDelete);
            favoriteBtn = (ImageView) v.findViewById(R.id.favoriteBtn);
            songName = (TextView)v.findViewById(R.id.songName);
            artistName = (TextView)v.findViewById(R.id.artistName);
            totalTime = (TextView)v.findViewById(R.id.totalTime);
            playListItem = (RelativeLayout)v.findViewById(R.id.playListItem);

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
                        onFavoriteListener.onFavorite(getPosition(),v);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker line is shown at once on tap. The next bind resets it from
                    // selectP, so it stays only if the selected position is set to this row.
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

        public TextView getTotalTime(){
            return totalTime;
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

    /**
     * Only stores the position. Rows change on their next bind, so the caller has to notify the
     * adapter for the highlight to move.
     */
    public void setSelectd(int position){
        selectP = position;
    }

    public int getSelectd(){
        return selectP;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder, which reads the list without a null
        // check, is never asked for a row.
        return CooApplication.musicList == null ?0:CooApplication.musicList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.getSongName().setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.getArtistName().setText(CooApplication.musicList.get(position).getArtist());
        viewHolder.getTotalTime().setText(getTime(CooApplication.musicList.get(position).getDuration()));

        if(CooApplication.musicList.get(position).isFavorite()){
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_on);
        }
        else{
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05);
        }

        // Both branches set every styled property, because a recycled holder keeps the colors,
        // line visibility and background of the song it showed before.
        if(position == selectP){
            viewHolder.getSongName().setTextColor(MainActivity.selectColor);
            viewHolder.getArtistName().setTextColor(MainActivity.selectColor);
            viewHolder.getTotalTime().setTextColor(MainActivity.selectColor);
            viewHolder.getLineImageView().setVisibility(View.VISIBLE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.list_button12_bg_on);
        }
        else{
            viewHolder.getSongName().setTextColor(defaultColor);
            viewHolder.getArtistName().setTextColor(defaultColor);
            viewHolder.getTotalTime().setTextColor(defaultColor);
            viewHolder.getLineImageView().setVisibility(View.GONE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.home_pop_up_list2_selector);
        }

    }

    /**
     * Turns milliseconds into minutes and zero-padded seconds, dropping anything below a second.
     * For example, 125000 gives 125 seconds, which becomes 2: and then 5, padded to 2:05. Under a
     * minute only seconds appear, so 45000 gives 45 and 5000 gives 05. Minutes are not split into
     * hours, so 3725000 gives 62:05.
     */
    private String getTime(int duration){
        StringBuilder sb = new StringBuilder();
        int seconds = duration/1000;
        if(seconds >= 60){
            sb.append(seconds/60).append(":");
            seconds = seconds%60;
        }
        if(seconds < 10){
            sb.append("0");
        }
        sb.append(seconds);

        return sb.toString();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_playlist_item,viewGroup,false);
        return new ViewHolder(v);
    }

    public interface OnDeleteListener{
        public void delete(int position);
    }

    public interface onFinishInflate{
        public void finishInflate();
    }
}
