/*
 * Binds a list of artists to rows that show a name, a song count, an index letter and either a
 * tinted default icon or a round album picture, and serves as section indexer and pinned-header
 * adapter for HeadListView. The sections and mPositions lists run in parallel: entry i holds a
 * section label and the list position of that section's first row. getView fills each row, then
 * reuses a bitmap cached by artist id or queries MediaStore for album art on ThreadExecutorUtil's
 * executor and posts the result back through mHandler. onScroll passes the first visible row to
 * HeadListView, and getHeaderState and configureHeader describe each row's pinned header.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.entity.Artist;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.CircleImageView;
import fenvaro.media.music.coomusicplayer.view.HeadListView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 歌手信息Adapter
 */
public class AllSingersAdapter extends BaseAdapter implements SectionIndexer, HeadListView.HeaderAdapter, AbsListView.OnScrollListener {
    /**
     * Each row's click handler calls this without a null check, so setOnItemClick must run before
     * any row can be clicked; it receives the position in artists.
     */
    private EqListAdapter.OnItemClickListener listener;//局内接口
    private Context context;
    /**
     * Tinted once with MainActivity.selectColor in the constructor, and this same Drawable
     * instance is set on every row's default icon.
     */
    private Drawable mDrawable = null;//歌手默认图片
    private List<Artist> artists;//歌手数据
    /**
     * Runs parallel to mPositions: sections.get(i) is the label of the section whose first row is
     * mPositions.get(i).
     */
    private List<String> sections;//索引号
    /**
     * Must be in ascending order, because getSectionForPosition runs a binary search over it.
     */
    private List<Integer> mPositions;//索引号位置
    /**
     * A SoftReference can be cleared by the garbage collector; a cleared entry leaves the row on
     * the default icon, and because isInitImage stays true the art is not queried again.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;//应当显示的图片
    /**
     * Keyed by artist id, like bitmaps, so the cache stays right when setData or notifyData gives
     * a reordered or different list. Both are only touched on the main thread.
     */
    private SparseBooleanArray isInitImage;//是否加载过此专辑图片
    /**
     * The no-argument constructor binds to the looper of the thread that creates the adapter, so
     * the adapter must be built on the main thread for the posted callbacks to touch views.
     */
    private Handler mHandler = new Handler();//主线程Handler

    /**
     * The three lists are kept as given, not copied, so the caller's later changes show once the
     * list is notified.
     */
    public AllSingersAdapter(Context context, List<Artist> artists, List<String> sections, List<Integer> mPositions) {
        this.context = context;
        this.artists = artists;
        this.sections = sections;
        this.mPositions = mPositions;
        bitmaps = new SparseArray<>();
        isInitImage = new SparseBooleanArray();
        Drawable draw = context.getResources().getDrawable(R.drawable.all_singers_icon);
        mDrawable = SystemUtil.tintDrawable(draw, ColorStateList.valueOf(MainActivity.selectColor));//设置默认图标
    }

    /**
     * Swaps the list without notifying the view; the caller must call notifyDataSetChanged, or use
     * notifyData instead, before the list redraws.
     */
    public void setData(List<Artist> artists) {
        this.artists = artists;
    }//设置数据

    public void notifyData(List<Artist> artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return artists == null ? 0 : artists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 内部控件类
     */
    static class ViewHolder {
        private TextView singerName;//歌手姓名
        private ImageView songImage;//歌手默认图标
        private TextView musicCount;
        private TextView letter;//索引
        private CircleImageView circleArtist;
        /**
         * Written on every bind and read by the posted callbacks, which drop their result when the
         * recycled row now shows another artist.
         */
        private int artistId;
    }

    public void setOnItemClick(EqListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 加载数据
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are recycled: a holder is made once per inflated view and kept as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.singer_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.singerName = (TextView) convertView.findViewById(R.id.singerName);
            viewHolder.songImage = (ImageView) convertView.findViewById(R.id.songImage);
            viewHolder.circleArtist = (CircleImageView) convertView.findViewById(R.id.circleArtist);
            viewHolder.musicCount = (TextView) convertView.findViewById(R.id.musicCount);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A fresh listener is set on each bind so the click reports the row's current position,
        // not the one it was first inflated for.
        convertView.findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
         //加载图片
        final ImageView songImage = viewHolder.songImage;
        final ImageView circleImage = viewHolder.circleArtist;
        viewHolder.singerName.setText(artists.get(position).getName());//加载歌手姓名
        viewHolder.musicCount.setText(artists.get(position).getNum() + MainActivity.rs.getString(R.string.music));//加载歌曲数量
        viewHolder.letter.setText(artists.get(position).getSortLetters());//加载索引
        viewHolder.songImage.setImageDrawable(mDrawable);
        // 如果当前位置和所在的分组对应的位置相同，则显示索引
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            viewHolder.letter.setVisibility(View.VISIBLE);
            viewHolder.letter.setText(artists.get(position).getSortLetters());
        } else {
            viewHolder.letter.setVisibility(View.GONE);
        }
        final int artistId = artists.get(position).getId();
        viewHolder.artistId = artistId;
        // An artist is marked as loaded only when the query returned a row, so a null cursor or
        // an artist with no album art is queried again on every bind.
        if (isInitImage.get(artistId)) {
            // Both the reference and its target are checked, since a stored reference may be null
            // or already cleared.
            if (bitmaps.get(artistId) != null && bitmaps.get(artistId).get() != null) {
                viewHolder.songImage.setVisibility(View.GONE);
                viewHolder.circleArtist.setVisibility(View.VISIBLE);
                viewHolder.circleArtist.setImageBitmap(bitmaps.get(artistId).get());
            } else {
                viewHolder.songImage.setVisibility(View.VISIBLE);
                viewHolder.circleArtist.setVisibility(View.GONE);
            }
        } else {
            viewHolder.songImage.setVisibility(View.VISIBLE);
            viewHolder.circleArtist.setVisibility(View.GONE);
            // The query and bitmap decode run off the UI thread; the results are stored and shown
            // on it, and only while the row still shows the same artist.
            final ViewHolder holder = viewHolder;
            // The task captures final copies of artistId, the holder and both image views, so the
            // callbacks can compare and update them after the row has been rebound.
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //通过ArtistID找到专辑信息
                    Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums.ALBUM_ART}, "artist_id=? and (" + MediaStore.Audio.Albums.ALBUM_ART + " != '' or " + MediaStore.Audio.Albums.ALBUM_ART + " != null )",//查询条件
                            new String[]{String.valueOf(artistId)},//歌手ID
                            null);
                    if (cursor == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.artistId != artistId) return;
                                songImage.setVisibility(View.VISIBLE);
                                circleImage.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        //如果游标指向第一行
                        if (cursor.moveToFirst()) {
                            //图片路径
                            String albumArt = cursor.getString(cursor.getColumnIndex("album_art"));
                            //软引用对象
                            final SoftReference<Bitmap> bitmap = AlbumPicUtil.getSingleBitmap(albumArt);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The cache is filled before the artist check, so a result
                                    // that arrives after the row was recycled is still used on the
                                    // next bind of that artist; a null bitmap is stored too and
                                    // leaves the default icon.
                                    bitmaps.put(artistId, bitmap);
                                    isInitImage.put(artistId, true);//设置已经初始化过
                                    if (holder.artistId != artistId) return;
                                    if (bitmap != null && bitmap.get() != null) {
                                        songImage.setVisibility(View.GONE);
                                        circleImage.setVisibility(View.VISIBLE);
                                        circleImage.setImageBitmap(bitmap.get());
                                    } else {
                                        songImage.setVisibility(View.VISIBLE);
                                        circleImage.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.artistId != artistId) return;
                                    songImage.setVisibility(View.VISIBLE);
                                    circleImage.setVisibility(View.GONE);
                                }
                            });
                        }
                        // The path was read before this point, and the cursor is closed on the
                        // worker thread right after the post.
                        cursor.close();
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections out of range, including the -1 that getSectionForPosition can return, give -1.
        if (section >= 0 && section < mPositions.size()) return mPositions.get(section);
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        // mPositions must be sorted ascending for binarySearch; a row that is not a section start
        // gets the section it lies in, the one starting just before it.
        int index = Arrays.binarySearch(mPositions.toArray(), position);

        // On a miss binarySearch returns minus the insertion point minus one. With mPositions [0,
        // 3, 7] and position 9 the insertion point is 3, the index -4 and the result 2; if the
        // first section started at 2, position 0 would give index -1 and section -1.
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public Object[] getSections() {
        // Builds a new array from sections on every call.
        return sections.toArray();
    }

    /**
     * Returns 0 for positions outside the list, 2 for the last row of a section that has a
     * following section, and 1 otherwise.
     */
    @Override
    public int getHeaderState(int position) {
        if (position < 0 || position >= getCount()) return 0;

        // getSectionForPosition 拿到组的位置 section
        int section = getSectionForPosition(position);

        // The first row of the next section decides whether this row is its section's last.
        int nextSectionPosition = getPositionForSection(section + 1);

        // With mPositions [0, 3, 7], position 2 gives 2 because section 1 starts at 3; rows 7 and
        // later give 1, since getPositionForSection returns -1 past the last section.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) return 2;

        return 1;
    }

    /**
     * Sets the pinned header's letter from the row at position, which must lie within artists;
     * alpha is not used.
     */
    @Override
    public void configureHeader(View header, int position, int alpha) {
        ((TextView) header.findViewById(R.id.letter)).setText(artists.get(position).getSortLetters());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a HeadListView gets the first visible row; other list views are ignored.
        if (view instanceof HeadListView) {
            ((HeadListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Scroll state changes need no action here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returns the first list position of the section whose label, upper-cased with Locale.US,
     * equals letter, or -1. It is compared as given, so the caller must pass it already upper-case.
     */
    public int getSectionForLetter(String letter) {
        // Example with sections ["A", "B"] and mPositions [0, 3]: letter "B" matches at i = 1 and
        // returns 3, while a letter with no match returns -1.
        int section = -1, sectionCount = sections.size();
        for (int i = 0; i < sectionCount; i++) {
            if (sections.get(i).toUpperCase(Locale.US).equals(letter)) {
                section = i;
                break;
            }
        }
        if (section >= 0) section = getPositionForSection(section);
        return section;
    }
}
