/*
 * Binds songs to RecyclerView rows with the song title and, when enabled, a round album picture.
 * Pictures load on a worker thread and are cached by album id, so songs sharing an album share one
 * lookup. Results are posted back to the main thread and shown only if the holder still displays
 * that album. The row and its operation button report their current adapter position to listeners
 * set by the caller.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.CircleImageView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class AllMusicAdapter extends RecyclerView.Adapter<AllMusicAdapter.ItemViewHolder> {
    private OnPlayLinstener onPlay;
    private OnOperationListener onOperation;

    private List<Music> musics;
    /**
     * When false, rows show only the tinted icon and no album lookup starts.
     */
    private boolean loadAlbum = true;
    /**
     * Both maps are keyed by album id and only touched on the main thread.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    /**
     * Marks that an album's lookup has finished, even one that found no picture, so it is not
     * repeated.
     */
    private SparseBooleanArray isInitImage;
    /**
     * Tinted once with MainActivity.selectColor when the adapter is built.
     */
    private Drawable mDrawable = null;
    private Handler mHandler=new Handler();

    /**
     * Listeners are optional. Clicks with no listener set do nothing.
     */
    public interface OnPlayLinstener {
        void onPlay(int position);
    }

    public interface OnFavoriteListener {
        void onFavorite(int position, View view);
    }

    public interface OnOperationListener {
        void showOperationDialog(View v, int position);
    }

    public AllMusicAdapter(Context context, List<Music> musics, boolean itemLoadAlbum) {
        loadAlbum = itemLoadAlbum;
        this.musics = musics;
        bitmaps = new SparseArray<SoftReference<Bitmap>>();
        isInitImage = new SparseBooleanArray();
        Drawable draw=context.getResources().getDrawable(R.drawable.all_music_icon);
        mDrawable= SystemUtil.tintDrawable(draw,ColorStateList.valueOf(MainActivity.selectColor));
    }

    public void setOnOperationListener(OnOperationListener onOperation) {
        this.onOperation = onOperation;
    }

    public void setOnPlayListener(OnPlayLinstener onPlay) {
        this.onPlay = onPlay;
    }

    /**
     * Replaces the list but keeps the picture maps, which stay keyed by album id.
     */
    public void setData(List<Music> musics) {
        this.musics = musics;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musics == null ? 0 : musics.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder viewHolder, final int position) {
        // Every bind resets the default icon, since a recycled holder may still carry another
        // song's state.
        viewHolder.getMusicItemIcon().setImageDrawable(mDrawable);
        viewHolder.getSongName().setText(musics.get(position).getTitle());
        if(loadAlbum){
            final int albumId = musics.get(position).getAlbumId();
            viewHolder.albumId = albumId;
            // A finished lookup is served from the cache, with the icon shown if it found nothing
            // or its bitmap was released. Otherwise the icon shows and one lookup is started for
            // the album.
            if(isInitImage.get(albumId)){
                if(bitmaps.get(albumId)!=null&&bitmaps.get(albumId).get()!=null){
                    viewHolder.getMusicItemIcon().setVisibility(View.GONE);
                    viewHolder.getCircleMusic().setVisibility(View.VISIBLE);
                    viewHolder.getCircleMusic().setImageBitmap(bitmaps.get(albumId).get());
                }else{
                    viewHolder.getMusicItemIcon().setVisibility(View.VISIBLE);
                    viewHolder.getCircleMusic().setVisibility(View.GONE);
                }
            }else {
                viewHolder.getMusicItemIcon().setVisibility(View.VISIBLE);
                viewHolder.getCircleMusic().setVisibility(View.GONE);
                ThreadExecutorUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The posted update stores the picture and shows it only if the holder
                        // still shows a song of this album.
                        final SoftReference<Bitmap> bitmap = AlbumPicUtil.getAlbumBitmap(albumId);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bitmaps.put(albumId,bitmap);
                                isInitImage.put(albumId,true);
                                // viewHolder.albumId is rewritten on each bind. If the holder now
                                // shows a song from another album, only the cache is updated.
                                if(viewHolder.albumId!=albumId){
                                    return;
                                }
                                if(bitmap!=null&&bitmap.get()!=null){
                                    viewHolder.getMusicItemIcon().setVisibility(View.GONE);
                                    viewHolder.getCircleMusic().setVisibility(View.VISIBLE);
                                    viewHolder.getCircleMusic().setImageBitmap(bitmap.get());
                                }else{
                                    viewHolder.getMusicItemIcon().setVisibility(View.VISIBLE);
                                    viewHolder.getCircleMusic().setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });

            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.allmusicitem, viewGroup, false);
        return new ItemViewHolder(v);
    }



    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Drops the cached pictures when the adapter leaves its RecyclerView.
        bitmaps.clear();
        bitmaps = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView musicItemIcon;
        private final CircleImageView circleMusic;
        private final ImageButton musicOperateBtn;
        private final TextView songName;
        /**
         * Album id of the song last bound with loadAlbum on, compared by pending picture loads.
         */
        private int albumId;

        public ItemViewHolder(View v) {
            super(v);
            musicItemIcon = (ImageView) v.findViewById(R.id.musicItemIcon);
            circleMusic = (CircleImageView) v.findViewById(R.id.circleMusic);
            musicOperateBtn = (ImageButton) v.findViewById(R.id.musicOperateBtn);
            songName = (TextView) v.findViewById(R.id.songName);
            v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // getPosition() is read at click time, so the listener
                                        // gets the row's current position rather than the one from
                                        // binding.
                                        if (onPlay != null) {
                                            onPlay.onPlay(getPosition());
                                        }
                                    }

                                }
            );
            musicOperateBtn.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (onOperation != null) {
                                                           onOperation.showOperationDialog(v, getPosition());
                                                       }
                                                   }
                                               }
            );
        }

        public TextView getSongName() {
            return songName;
        }

        public ImageView getMusicItemIcon() {
            return musicItemIcon;
        }

        public CircleImageView getCircleMusic() {
            return circleMusic;
        }
    }
}
