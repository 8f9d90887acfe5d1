/*
 * Drives the home list, where position 0 is a header with shortcut buttons, the total music count
 * and play-all controls, and each later position shows one SongList with its title and song count.
 * Header views are created by HeadViewHolder, which stores them in the adapter's fields and calls
 * changeTheme, so the theme tinting, the header getters and notifyPlayBtn depend on a header
 * having been built. Header clicks go to OnHeadClickListener with the clicked view, while item
 * clicks and operation buttons pass the list index, which is the adapter position minus one.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * These header views are replaced each time a HeadViewHolder is built, so they point at the
     * newest header and stay null until one exists.
     */
    private TextView artistIma;
    private TextView recentIma;
    private TextView albumIma;
    private Context context;
    private ImageView folderIma;
    private TextView musicCount;

    public OnHeadClickListener onHeadClickListener = null;
    public OnItemClickListener onItemClickListener = null;
    private ImageView playAllMusic;
    private ImageView addPlay;
    private ImageView musicIcon;
    private List<SongList> songs;
    public AllMusicAdapter.OnOperationListener onOperationListener = null;
    /**
     * Play and pause images for the play-all button, tinted in changeTheme; they stay null until
     * changeTheme has run.
     */
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    /**
     * Shared by every item row except the first, so all those rows show the same tinted drawable
     * instance.
     */
    private Drawable iconDrawable;

    /**
     * The constructor keeps the context and tints the item icon with the current theme color.
     */
    public SongListAdapter(Context _context, List<SongList> songs) {
        context = _context;
        this.songs = songs;
        // The tint uses the static MainActivity.selectColor as read at construction; changeTheme
        // rebuilds this drawable from the color current at that call.
        Drawable draw = _context.getResources().getDrawable(R.drawable.home_icon02);
        iconDrawable = SystemUtil.tintDrawable(draw, ColorStateList.valueOf(MainActivity.selectColor));
    }

    public void setOnHeadClickListener(OnHeadClickListener onHeadClickListener) {
        this.onHeadClickListener = onHeadClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener l) {
        onOperationListener = l;
    }

    public interface OnHeadClickListener {
        void onHeadClick(View v);
    }

    public TextView getArtistIma() {
        return artistIma;
    }

    public TextView getRecentIma() {
        return recentIma;
    }

    public TextView getAlbumIma() {
        return albumIma;
    }

    public ImageView getFolderIma() {
        return folderIma;
    }

    public TextView getMusicCount() {
        return musicCount;
    }

    public ImageView getMusicIcon() {
        return musicIcon;
    }

    public ImageView getPlayAllMusicBg() {
        return playAllMusic;
    }

    public ImageView getAddPlay() {
        return addPlay;
    }

    /**
     * This uses the header views, so it must run only after a HeadViewHolder has set them;
     * before that the first dereference throws.
     */
    public void changeTheme() {
        // The color is read once here, so every drawable built below gets the same theme color.
        int color = MainActivity.selectColor;
        // The icon's current drawable is wrapped and tinted, and the wrapper replaces it in the
        // view.
        Drawable src = musicIcon.getDrawable();
        musicIcon.setImageDrawable(SongListAdapter.tintDrawable(src,
                ColorStateList.valueOf(color)));

        // Both button states are built from resources rather than taken from the view, so
        // notifyPlayBtn can later swap between them without tinting again.
        src = context.getResources().getDrawable(R.drawable.home_button04_all_music_on);
        playDrawable = SongListAdapter.tintDrawable(src, ColorStateList.valueOf(color));
        src = context.getResources().getDrawable(R.drawable.home_button04_2);
        pauseDrawable = SongListAdapter.tintDrawable(src, ColorStateList.valueOf(color));

        src = playAllMusic.getDrawable();
        playAllMusic.setImageDrawable(SongListAdapter.tintDrawable(src,
                ColorStateList.valueOf(color)));

        src = addPlay.getDrawable();
        addPlay.setImageDrawable(SongListAdapter.tintDrawable(src,
                ColorStateList.valueOf(color)));

        // Rows bound after this call pick up the new icon tint; rows already on screen keep the
        // old drawable until they are bound again.
        Drawable draw = context.getResources().getDrawable(R.drawable.home_icon02);
        iconDrawable = SystemUtil.tintDrawable(draw,
                ColorStateList.valueOf(MainActivity.selectColor));
    }

    /**
     * While playing, the button shows the pause image, otherwise the play image; playAllMusic must
     * already have been set by a header holder.
     */
    public void notifyPlayBtn(boolean isPlaying) {
        if (isPlaying) {
            playAllMusic.setImageDrawable(pauseDrawable);
        } else {
            playAllMusic.setImageDrawable(playDrawable);
        }
    }

    /**
     * DrawableCompat.wrap returns a drawable that accepts tint lists on older platforms, and the
     * tint goes onto that wrapper, so callers must use the returned drawable rather than the
     * argument.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Only TYPE_HEADER gets the header layout; any other view type gets an item row.
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_headview, viewGroup, false);
            holder = new HeadViewHolder(v);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.songlistitem, viewGroup, false);
            holder = new ItemViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Position 0 is the header, whose count shows CooApplication.totalMusicSize in
        // parentheses, so 42 becomes (42).
        if (position <= 0) {
            HeadViewHolder head = (HeadViewHolder) viewHolder;
            head.getMusicCount().setText("(" + CooApplication.totalMusicSize + ")");
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
            // Item rows are shifted by one for the header: position 3 shows songs.get(2), and a
            // song count of 5 reads 5 musics.
            itemHolder.getNameTextView().setText(songs.get(position - 1).getTitle());
            itemHolder.getCountTextView().setText(songs.get(position - 1).getSongCounts() + " musics");
            // Position 1, the first SongList, gets the plain home_icon01 background; later rows
            // use the shared tinted iconDrawable.
            if(position<=1){
                itemHolder.getSongIcon().setBackgroundResource(R.drawable.home_icon01);
            }else{
                itemHolder.getSongIcon().setBackgroundDrawable(iconDrawable);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so a null list and an empty list both yield only the
        // header row.
        return songs == null ? 1 : songs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Inner rather than static, so its constructor can fill the adapter's header fields and call
     * changeTheme on the adapter.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HeadViewHolder(View v) {
            super(v);
            // Each of these shortcut views reports clicks to this holder, which hands the clicked
            // view to OnHeadClickListener so the listener can tell them apart by id.
            v.findViewById(R.id.mainIma).setOnClickListener(this);
            artistIma = (TextView) v.findViewById(R.id.artistLayout);
            artistIma.setOnClickListener(this);
            recentIma = (TextView) v.findViewById(R.id.recentAdd);
            recentIma.setOnClickListener(this);
            albumIma = (TextView) v.findViewById(R.id.albumLayout);
            albumIma.setOnClickListener(this);
            folderIma = (ImageView) v.findViewById(R.id.folderIma);
            addPlay = (ImageView) v.findViewById(R.id.addPlay);
            musicCount = (TextView) v.findViewById(R.id.musicCount);
            v.findViewById(R.id.musicFolders).setOnClickListener(this);
            v.findViewById(R.id.musicBtn).setOnClickListener(this);
            addPlay.setOnClickListener(this);
            playAllMusic = (ImageView) v.findViewById(R.id.playAllMusic);
            musicIcon = (ImageView) v.findViewById(R.id.musicIcon);
            playAllMusic.setOnClickListener(this);
            v.findViewById(R.id.musicCutter).setOnClickListener(this);
            // Runs after playAllMusic, addPlay and musicIcon are assigned, since changeTheme
            // dereferences each of them.
            changeTheme();
        }

        @Override
        public void onClick(View v) {
            if (onHeadClickListener != null) {
                onHeadClickListener.onHeadClick(v);
            }
        }

        public TextView getMusicCount() {
            return musicCount;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameTextView;
        private final TextView countTextView;
        private final RelativeLayout itemLayout;
        private final ImageView songIcon;

        public ItemViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts one so the listener gets an index into songs; there is no null
                    // check here, so onItemClickListener has to be set before a row is tapped.
                    onItemClickListener.onItemClick(getPosition() - 1);
                }
            });
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            countTextView = (TextView) v.findViewById(R.id.countTextView);
            itemLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
            songIcon = (ImageView) v.findViewById(R.id.songIcon);
            v.findViewById(R.id.playOperaBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperationListener != null) {
                        // Also shifted by one for the header, and passed the tapped button view
                        // along with the index.
                        onOperationListener.showOperationDialog(v, getPosition() - 1);
                    }
                }
            });
        }

        public TextView getNameTextView() {
            return nameTextView;
        }

        public TextView getCountTextView() {
            return countTextView;
        }

        public RelativeLayout getItemLayout() {
            return itemLayout;
        }

        public ImageView getSongIcon() {
            return songIcon;
        }
    }
}
