/*
 * Backs a letter-sectioned album list on a HeadListView. The constructor takes the albums, the
 * section letters and the first row of each section. getView fills a row with name, song count and
 * a letter shown only at a section start. It then loads the album picture on a worker thread and
 * caches it by album id. The adapter is also the list's scroll listener: each scroll calls
 * configureHeaderView, which relies on getHeaderState and configureHeader to pin and push the
 * current section's letter.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import fenvaro.media.music.coomusicplayer.entity.Album;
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
 * Description: 获得所有专辑
 *  照片从媒体库获取
 */
public class AllAlbumsAdapter extends BaseAdapter implements SectionIndexer, HeadListView.HeaderAdapter, AbsListView.OnScrollListener {
	/**
	 * albumId records which album the row was last bound to. A finished picture load compares it
	 * to decide whether the row still wants that picture.
	 */
	static class ViewHolder {
		private CircleImageView circleAlbum;
		private ImageView songImage;
		private TextView singerName;
		private TextView musicCount;
		private TextView letter;
		private int albumId;
	}

    /**
     * Tinted once in the constructor with MainActivity.selectColor. A later color change shows
     * only in a new adapter.
     */
    private Drawable mDrawable = null;
	private Context context;
	private List<Album> albums;
	/**
	 * sections holds the letters and mPositions the first row of each section, in the same order.
	 * mPositions must be ascending, because getSectionForPosition binary-searches it.
	 */
	private List<String> sections;
	private List<Integer> mPositions;
	private EqListAdapter.OnItemClickListener listener;
    /**
     * Both maps are keyed by album id and are only touched on the main thread. isInitImage marks
     * that a lookup has run, even one that found no picture, so each album is looked up once.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    private SparseBooleanArray isInitImage;
    private Handler mHandler=new Handler();

	public AllAlbumsAdapter(Context context, List<Album> albums, List<String> _sections, List<Integer> _positions) {
		this.context = context;
		this.albums = albums;
		this.sections = _sections;
		this.mPositions = _positions;
        bitmaps = new SparseArray<SoftReference<Bitmap>>();
        isInitImage = new SparseBooleanArray();

        Drawable draw=context.getResources().getDrawable(R.drawable.all_albums_icon);
        mDrawable= SystemUtil.tintDrawable(draw,ColorStateList.valueOf(MainActivity.selectColor));
    }

	/**
	 * Swaps the list without a refresh. The caller must call notifyDataSetChanged, while
	 * notifyData does both.
	 */
	public void setData( List<Album> albumList) {
		this.albums = albumList;
	}

	public void notifyData( List<Album> albumList) {
		this.albums = albumList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albums == null ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setOnItemClickListener(EqListAdapter.OnItemClickListener itemClickListener) {
		this.listener = itemClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.circleAlbum = (CircleImageView) convertView.findViewById(R.id.circleAlbum);
			viewHolder.songImage = (ImageView) convertView.findViewById(R.id.songImage);
			viewHolder.singerName = (TextView) convertView.findViewById(R.id.singerName);
			viewHolder.musicCount = (TextView) convertView.findViewById(R.id.musicCount);
			viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A new listener is set on every bind, so the position it captures always matches the
		// row's current album. setOnItemClickListener must have been called before any row is
		// clicked.
		convertView.findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemClick(position);
			}
		});
		final ImageView songImage =viewHolder.songImage;
		final ImageView circleImage =viewHolder.circleAlbum;
		viewHolder.singerName.setText(albums.get(position).getName());
		viewHolder.musicCount.setText(albums.get(position).getNum() + " music");
        viewHolder.songImage.setImageDrawable(mDrawable);
		int section = getSectionForPosition(position);
		// Only the first row of a section shows the letter. For example, with section starts [0,
		// 4, 9], rows 0, 4 and 9 show it and row 5 hides it.
		if (getPositionForSection(section) == position) {
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(albums.get(position).getSortLetters());
		} else {
			viewHolder.letter.setVisibility(View.GONE);
		}

        final int albumId = albums.get(position).getId();
        viewHolder.albumId = albumId;
        // If a lookup already ran, the cached picture is shown when it is still held, else the
        // tinted icon. If no lookup ran yet, the icon is shown and a lookup starts. A picture
        // dropped from its soft reference is not looked up again.
        if(isInitImage.get(albumId)){
            if(bitmaps.get(albumId)!=null&&bitmaps.get(albumId).get()!=null){
                viewHolder.songImage.setVisibility(View.GONE);
                viewHolder.circleAlbum.setVisibility(View.VISIBLE);
                viewHolder.circleAlbum.setImageBitmap(bitmaps.get(albumId).get());
            }else{
                viewHolder.songImage.setVisibility(View.VISIBLE);
                viewHolder.circleAlbum.setVisibility(View.GONE);
            }
        }else {
            viewHolder.songImage.setVisibility(View.VISIBLE);
            viewHolder.circleAlbum.setVisibility(View.GONE);
            // Fetched off the main thread, then stored and shown on it. The row is updated only
            // if it has not been recycled for another album meanwhile.
            final ViewHolder holder = viewHolder;
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final SoftReference<Bitmap> bitmap = AlbumPicUtil.getAlbumBitmap(albumId);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bitmaps.put(albumId,bitmap);
                            isInitImage.put(albumId,true);
                            // The cache is updated even for a recycled row, so the album shows at
                            // once when it is bound again.
                            if(holder.albumId!=albumId){
                                return;
                            }
                            if(bitmap!=null&&bitmap.get()!=null){
                                songImage.setVisibility(View.GONE);
                                circleImage.setVisibility(View.VISIBLE);
                                circleImage.setImageBitmap(bitmap.get());
                            }else{
                                songImage.setVisibility(View.VISIBLE);
                                circleImage.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

        }
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 for a section index outside mPositions, which getHeaderState reads as "no
		// next section".
		return (section >= 0 && section < mPositions.size()) ? mPositions.get(section) : -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = -1;
		if (position >= 0 && position < getCount()) {
			// A row that is not a section start gets the section it lies in, the one starting
			// just before it.
			section = Arrays.binarySearch(mPositions.toArray(), position);
			// A miss returns -(insertion point)-1, and -section-2 turns that into insertion point
			// minus 1. With starts [0, 4, 9], row 6 misses with -3, giving section 1. A row before
			// the first start gives -1.
			if (section < 0) {
				section = -section - 2;
			}
		}
		return section;
	}

	/**
	 * Returns the first row of the section whose letter matches, not the section index, or -1 if
	 * none does. With sections ["A", "B"] and starts [0, 4], "B" gives 4.
	 */
	public int getSectionForLetter(String letter) {
		int section = -1;
		final int len = sections.size();
		for (int i = 0; i < len; i++) {
			String sortStr = sections.get(i);
			// Only the section letter is upper-cased, so a letter passed in lower case never
			// matches.
			if (sortStr.toUpperCase(Locale.US).equals(letter)) {
				section = i;
				break;
			}
		}
		if (section >= 0) {
			section = getPositionForSection(section);
		}
		return section;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof HeadListView) {
			((HeadListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	// 0: header hidden, 1: header visible, 2: header pushed up
	@Override
	public int getHeaderState(int position) {
		if (position >= 0 && position < getCount()) {
			int section = getSectionForPosition(position);
			// The header is reported as pushed up on the last row of a section, the row just
			// before the next section starts. Otherwise it reads 1 for any valid position.
			int nextSectionPosition = getPositionForSection(section + 1);
			// With starts [0, 4, 9], row 3 has next start 4 and returns 2. Row 4 returns 1. Any
			// row in the last section finds -1 and returns 1.
			if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
				return 2;
			} else {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public void configureHeader(View header, int position, int alpha) {
		TextView textView = (TextView) header.findViewById(R.id.letter);
		// Shows the sort letter of the album at the given position. The alpha argument is not used
		// here.
		textView.setText(albums.get(position).getSortLetters());
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}
}
