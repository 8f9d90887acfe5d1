/*
 * Lists the device's albums in a pinned-header list with an A–Z fast-scroll bar and an expanding
 * search box, and opens an album's tracks when one is tapped. onActivityCreated builds the adapter
 * around the shared sections and mPositions lists, shows a progress dialog and starts
 * LoadAlbumsTask, which fills albums, sections and mPositions from MediaStore off the UI thread.
 * albums holds every loaded album, resultAlbums holds search matches, and tempAlbums points at
 * whichever of the two is on screen, so clicks and fast-scroll jumps index into tempAlbums. Search
 * text flows through mTextWatcher into toSearch, which swaps tempAlbums and refreshes the adapter.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.adapter.AllAlbumsAdapter;
import fenvaro.media.music.coomusicplayer.adapter.EqListAdapter;
import fenvaro.media.music.coomusicplayer.entity.Album;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.view.FastFindContactView;
import fenvaro.media.music.coomusicplayer.view.HeadListView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllbumsFragment extends BaseFragment implements View.OnClickListener {
	private HeadListView albumsList;
	private View emptyLayout;
	private List<Album> albums; // 所有专辑信息对象
	private List<Album> tempAlbums; // 当前显示的专辑信息对象
	private List<Album> resultAlbums; // 搜索结果专辑信息对象
	private AllAlbumsAdapter allAlbumsAdapter;
	private AdView bannarView;

	private RelativeLayout searchLayout;
	private ImageView searchButton;
	private TextView searchCancel;
	private EditText searchEdit;

	private FastFindContactView fastFindView;
	private List<Integer> mPositions;// 每个section在列表中的位置
	private List<String> sections;// 存放存在的首字母
	private TextView letter;

	private Handler mHandler = new Handler();
	boolean isDataEnd;
	boolean isTimeEnd;

	@SuppressLint("ValidFragment")
	public AllbumsFragment() {
		super(MainActivity.rs.getString(R.string.all_album),
				R.layout.albums_fragment);
	}

	public static AllbumsFragment getInstance() {
		return new AllbumsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates albums_fragment and sets the title, so the inflate below runs
		// only if it returned no view.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		if (v == null)
		v = inflater.inflate(R.layout.albums_fragment, container, false);
		albumsList = (HeadListView) v.findViewById(R.id.albumsList);
		albumsList.setPinnedHeaderView(LayoutInflater.from(getActivity())
				.inflate(R.layout.pinheadview, albumsList, false));
		emptyLayout = v.findViewById(R.id.emptyLayout);
		fastFindView = (FastFindContactView) v.findViewById(R.id.fastFindView);
		letter = (TextView) v.findViewById(R.id.letter);
		letter.setTextColor(MainActivity.selectColor);

		searchLayout = (RelativeLayout) v.findViewById(R.id.searchLayout);
		searchButton = (ImageView) v.findViewById(R.id.searchButton);
		// Reassigns the title field the base class already set, pointing at the same view found in
		// this layout.
		titleName = (TextView) v.findViewById(R.id.titleName);
		searchCancel = (TextView) v.findViewById(R.id.searchCancel);
		searchEdit = (EditText) v.findViewById(R.id.searchEdit);
		searchButton.setOnClickListener(this);
		searchCancel.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sections = new ArrayList<String>();

		mPositions = new ArrayList<Integer>();
		// The adapter keeps these same sections and mPositions list objects, so LoadAlbumsTask
		// filling them later also fills the adapter's letter index; tempAlbums is still null at
		// this point and is supplied later through notifyData.
		allAlbumsAdapter = new AllAlbumsAdapter(getActivity(), tempAlbums,
				sections, mPositions);
		allAlbumsAdapter.setOnItemClickListener(new EqListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				ProDialog.show(getActivity());
				// Picks every track in the global library whose album id matches the tapped album;
				// if the library list is null, the album opens with no tracks.
				List<Music> musics = new ArrayList<Music>();
				int albumId = tempAlbums.get(position).getId();
				if (CooApplication.allMusicList != null) {
					for (Music m : CooApplication.allMusicList) {
						if (albumId == m.getAlbumId()) {
							musics.add(m);
						}
					}
				}
				ProDialog.dismiss();
				// 获取专辑封面图片
				String albumArt = null;
				// Looks up the cover path for the album by its MediaStore id; albumArt stays null
				// when the cursor is null or returns no row.
				Cursor c = getActivity().getContentResolver().query(
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Albums.ALBUM_ART },
						MediaStore.Audio.Albums._ID + "=?",
						new String[] { String.valueOf(tempAlbums
								.get(position).getId()) }, null);
				if (c != null) {
					if (c.moveToFirst()) {
						albumArt = c.getString(c
								.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
					}
					c.close();
				}
				MainActivity main = (MainActivity) getActivity();
				// Opens the track list titled with the album name, passing the matched tracks and
				// cover path.
				main.addAllMusicFragment(
						tempAlbums.get(position).getName(),
						musics,
						albumArt, -1);
			}

		});
		albumsList.setAdapter(allAlbumsAdapter);
		albumsList.setOnScrollListener(allAlbumsAdapter);
		ProDialog.show(getActivity());
		// One of the two flags that close the dialog; the other is set by LoadAlbumsTask.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The dialog closes only once both this 500 ms timer and the load have finished,
				// so whichever finishes second dismisses it and the dialog stays up for at least
				// 500 ms.
				isTimeEnd = true;
				if (isTimeEnd && isDataEnd) {
					ProDialog.dismiss();

				}
			}
		}, 500);

		new LoadAlbumsTask().execute();
		fastFindView
				.setOnLetterChangeListener(new FastFindContactView.OnLetterChangeListener() {
					@Override
					public void onLetterDismiss() {
						letter.setVisibility(View.GONE);
					}

					@Override
					public void onLetterChanged(String s) {
						// Shows the large overlay letter while the finger is on the fast-find bar;
						// onLetterDismiss hides it again.
						if (letter.getVisibility() == View.GONE) {
							letter.setVisibility(View.VISIBLE);
						}
						letter.setText(s);
						// Jumps only when the returned position falls inside the list now shown; a
						// negative or out-of-range value leaves the list where it is.
						int position = allAlbumsAdapter
								.getSectionForLetter(s);
						if (position >= 0
								&& position < tempAlbums.size()) {
							albumsList.setSelection(position);
						}
					}
				});

		// The search list is created here, after the watcher's target exists, and reused by every
		// search through clear().
		resultAlbums = new ArrayList<Album>();
		searchEdit.addTextChangedListener(mTextWatcher);
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each edit reruns the whole filter, so typing "ab" matches "Abbey Road" and "Fab
			// Four" alike.
			toSearch(String.valueOf(s));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Matching is a case-insensitive substring test using Locale.US lowercasing. An empty or null
	 * query restores the full list, and if albums has not loaded yet the call does nothing.
	 */
	private void toSearch(String title) {
		if (albums != null) {
			resultAlbums.clear();
			if (title != null && title.length() > 0) {
				title = title.toLowerCase(Locale.US);
				for (Album a : albums) {
					if (a.getName().toLowerCase(Locale.US).contains(title)) {
						resultAlbums.add(a);
					}
				}
				tempAlbums = resultAlbums;
			} else {
				tempAlbums = albums;
			}

			allAlbumsAdapter.setData(tempAlbums);
			allAlbumsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示查找布局
	 */
	private void showSearchLayout() {
		// The search box opens only when at least one album is loaded; otherwise a toast is shown.
		if (albums != null && albums.size() > 0) {
			titleName.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			float x = searchButton.getX();
			// Slides the search bar from the search button's x position to 0 over 400 ms, then
			// toggles the soft keyboard once it arrives.
			ValueAnimator anim = ValueAnimator.ofFloat(x, 0);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float val = (Float) animation.getAnimatedValue();
					ViewHelper.setTranslationX(searchLayout, val);

				}
			});
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					InputMethodManager imm = (InputMethodManager) searchEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

			});
			anim.setDuration(400);
			anim.start();
			// Focus is requested right away, while the slide is still running, so typed text
			// reaches the box before the keyboard toggle.
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
		} else {
			Toast.makeText(getActivity(), R.string.no_album, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void hideSearchLayout() {
		final float x = searchButton.getX();
		// Runs the opening slide in reverse, from 0 back to the button's x position.
		ValueAnimator anim = ValueAnimator.ofFloat(0, x);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float) animation.getAnimatedValue();
				ViewHelper.setTranslationX(searchLayout, val);
				// The title comes back once the bar has moved past half the distance; for example,
				// with x = 600 it reappears when val exceeds 300.
				if (val > x / 2f) {
					if (titleName.getVisibility() == View.GONE) {
						titleName.setVisibility(View.VISIBLE);
					}
				}
			}

		});
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The button and hidden bar are restored only when the slide ends, then the
				// keyboard is closed.
				searchButton.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) CooApplication.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		anim.setDuration(400);
		anim.start();
		// Clearing the text also fires mTextWatcher, which restores the full list; the lines below
		// reset the same state directly.
		searchEdit.setText("");
		tempAlbums = albums;
		resultAlbums.clear();
		allAlbumsAdapter.setData(tempAlbums);
		allAlbumsAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the album list and its letter index in the background, then binds the list or shows
	 * the empty state on the UI thread.
	 */
	private class LoadAlbumsTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Album> result = null;
			// The selection closes the provider's WHERE parenthesis and appends GROUP BY album id,
			// so each row is one album and count(*) counts its tracks longer than 30000 ms; rows
			// come back ordered by album name.
			Cursor c = CooApplication.context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
							"count(*)" }, " duration > 30000 ) group by ( "
							+ MediaStore.Audio.Media.ALBUM_ID + " ", null,
					MediaStore.Audio.Media.ALBUM + " asc");

			if (c != null) {
				String lastCh = "";
				result = new ArrayList<Album>();
				int i = 0;
				while (c.moveToNext()) {
					Album album = new Album();
					album.setId(c.getInt(c
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
					album.setName(c.getString(c
							.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
					album.setNum(c.getInt(c.getColumnIndex("count(*)")));
					String albumName = album.getName();
					// Sort letter rules: ASCII letters map to their uppercase form, digits map to
					// "*", and anything else or an empty name maps to "#".
					if (albumName.length() >= 1) {
						char ch = albumName.charAt(0);
						if ((ch >= 'A' && ch <= 'Z')
								|| (ch >= 'a' && ch <= 'z')) {
							album.setSortLetters(String.valueOf(ch)
									.toUpperCase(Locale.US));
						} else if ((ch >= '0' && ch <= '9')) {
							album.setSortLetters("*");
						} else {
							album.setSortLetters("#");
						}
					} else {
						album.setSortLetters("#");
					}
					// Records a section whenever the sort letter differs from the previous row's.
					// For example, rows "1989", "Abbey", "Alive", "Blue" give letters *, A, A, B,
					// so sections becomes [*, A, B] and mPositions becomes [0, 1, 3].
					if (i == 0) {
						sections.add(album.getSortLetters());
						mPositions.add(i);
					} else {
						if (!album.getSortLetters().equals(lastCh)) {
							sections.add(album.getSortLetters());
							mPositions.add(i);
						}
					}
					lastCh = album.getSortLetters();
					result.add(album);
					i++;
				}
				c.close();
			}

			// Both fields point at one list after loading, so the unfiltered view and the master
			// list share the same object.
			tempAlbums = albums = result;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no albums, the empty layout replaces the list and the fast-find bar is hidden.
			if (tempAlbums != null && tempAlbums.size() > 0) {
				// 数据绑定
				allAlbumsAdapter.notifyData(tempAlbums);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				fastFindView.setVisibility(View.GONE);
			}
			// Sets the data half of the two-flag check used with the 500 ms timer.
			isDataEnd = true;
			if (isTimeEnd && isDataEnd) {
				ProDialog.dismiss();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Routes the search icon and the cancel text to the opening and closing slides.
		switch (v.getId()) {
		case R.id.searchButton:
			showSearchLayout();
			break;
		case R.id.searchCancel:
			hideSearchLayout();
			break;
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		// Closes the keyboard when the fragment stops, so it does not stay open over another
		// screen.
		InputMethodManager imm = (InputMethodManager) CooApplication.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// tempAlbums is often the same list object as albums or resultAlbums, so clearing one can
		// already empty another.
		if (albums != null) {
			albums.clear();
			albums = null;
		}

		if (tempAlbums != null) {
			tempAlbums.clear();
			tempAlbums = null;
		}

		if (resultAlbums != null) {
			resultAlbums.clear();
			resultAlbums = null;
		}
	}
}
