/*
 * Shows every artist on the device's external storage as a list with a letter index bar, a text
 * filter and a tap that opens that artist's songs. A background task groups MediaStore audio rows
 * by artist name. It also builds the section letters and their start rows, which the adapter uses
 * for pinned headers and letter jumps. `artists` keeps the full result, `tempArtist` is whichever
 * list is on screen (full or filtered), and `resultArtist` is the reused filter buffer. The
 * loading dialog closes only after both the data task and a 500 ms timer have finished.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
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

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.adapter.AllSingersAdapter;
import fenvaro.media.music.coomusicplayer.adapter.EqListAdapter;
import fenvaro.media.music.coomusicplayer.entity.Artist;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.view.FastFindContactView;
import fenvaro.media.music.coomusicplayer.view.HeadListView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllSingersFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * List with a pinned header view, fed and scrolled by `allSingersAdapter`.
	 */
	private HeadListView allSingersList;
	private AllSingersAdapter allSingersAdapter;
	private List<Artist> artists = null;
	/**
	 * Section letters in display order. The index at which each letter's section starts is kept at
	 * the same index in `mPositions`.
	 */
	private List<String> sections;

	private FastFindContactView fastFindView;
	private TextView letter;
	private List<Integer> mPositions;
	private View emptyLayout;
	private RelativeLayout searchLayout;
	private ImageView searchButton;
	private TextView searchCancel;
	private EditText searchEdit;
	/**
	 * Reused on every search; `tempArtist` may point at this same list while a filter is active.
	 */
	private List<Artist> resultArtist = null;
	private List<Artist> tempArtist = null;
	private Handler mHandler = new Handler();
	/**
	 * Set by the load task and the 500 ms timer respectively; whichever sets its flag second
	 * dismisses the dialog.
	 */
	boolean isDataEnd;
	boolean isTimeEnd;

	public AllSingersFragment() {
		// The title string is read from `MainActivity.rs`, so that field must already be set when
		// this fragment is constructed.
		super(MainActivity.rs.getString(R.string.all_artist), R.layout.allsingers_fragment);
	}

	public static AllSingersFragment getInstance() {
		return new AllSingersFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to inflating the layout itself when the base class returns no view.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v == null) {
			v = inflater.inflate(R.layout.allsingers_fragment, container,
					false);
		}

		allSingersList = (HeadListView) v.findViewById(R.id.allSingersList);
		allSingersList
				.setPinnedHeaderView(LayoutInflater.from(getActivity())
						.inflate(R.layout.pinheadview, allSingersList, false));
		emptyLayout = v.findViewById(R.id.emptyLayout);
		fastFindView = (FastFindContactView) v.findViewById(R.id.fastFindView);
		letter = (TextView) v.findViewById(R.id.letter);
		letter.setTextColor(MainActivity.selectColor);
		searchLayout = (RelativeLayout) v.findViewById(R.id.searchLayout);
		searchButton = (ImageView) v.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		// `titleName` is hidden and restored by the search slide animations.
		titleName = (TextView) v.findViewById(R.id.titleName);
		searchCancel = (TextView) v.findViewById(R.id.searchCancel);
		searchCancel.setOnClickListener(this);
		searchEdit = (EditText) v.findViewById(R.id.searchEdit);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ProDialog.show(getActivity());

				// These list objects are handed to the adapter here and then filled by
				// `LoadArtistsTask`, so they must exist before the task runs.
				sections = new ArrayList<String>();
				mPositions = new ArrayList<Integer>();
				allSingersAdapter = new AllSingersAdapter(getActivity(), tempArtist,
						sections, mPositions);
				// `position` indexes `tempArtist`, so a tap while filtered picks from the filtered
				// list.
				allSingersAdapter.setOnItemClick(new EqListAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						ProDialog.show(getActivity());
						String artistName = tempArtist.get(position).getName();
						List<Music> musics = new ArrayList<Music>();
						// Songs are matched by exact, case-sensitive artist name against the
						// app-wide music list; if that list is null, an empty list is passed on.
						if (CooApplication.allMusicList != null) {
							for (Music music : CooApplication.allMusicList) {
								if (artistName.equals(music.getArtist()))
									musics.add(music);
							}
						}
						ProDialog.dismiss();
						// Takes the album art path from the first album row for this artist id
						// that has art; it stays null when there is none or the cursor is null.
						Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { "album_art" },
								"artist_id=? and (album_art != '' or album_art != null )",
								new String[] { String.valueOf(tempArtist.get(position).getId()) }, null);
						String album_art = null;
						if (c != null) {
							if (c.moveToFirst())
								album_art = c.getString(c.getColumnIndex("album_art"));
							c.close();
						}
						MainActivity main = (MainActivity) getActivity();
						main.addAllMusicFragment(tempArtist.get(position).getName(), musics, album_art, -1);
					}
				});
				allSingersList.setAdapter(allSingersAdapter);
				allSingersList.setOnScrollListener(allSingersAdapter);

		// 对话框至少显示500毫秒，数据加载完成且时间到后才关闭
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isTimeEnd = true;
				if (isTimeEnd && isDataEnd)
					ProDialog.dismiss();
			}
		}, 500);

		// Runs after the adapter is attached, so `onPostExecute` can push the loaded list into it.
		new LoadArtistsTask().execute();

		fastFindView.setOnLetterChangeListener(new FastFindContactView.OnLetterChangeListener() {

			@Override
			public void onLetterChanged(String letterChange) {
				if (AllSingersFragment.this.letter.getVisibility() == View.GONE)
					AllSingersFragment.this.letter.setVisibility(View.VISIBLE);
				AllSingersFragment.this.letter.setText(letterChange);

				// The bounds check keeps the jump inside the list currently shown, which may be
				// shorter than the full one while a filter is active.
				int position = allSingersAdapter.getSectionForLetter(letterChange);
				if (position >= 0 && position < AllSingersFragment.this.tempArtist.size())
					allSingersList.setSelection(position);

			}

			@Override
			public void onLetterDismiss() {
				AllSingersFragment.this.letter.setVisibility(View.GONE);
			}

		});

		resultArtist = new ArrayList<>();
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke, including clearing the text, re-filters immediately.
				toSearch(String.valueOf(s));
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void toSearch(String keyword) {
		// Searches before loading finishes are ignored.
		if (artists == null)
			return;
		resultArtist.clear();
		// An empty keyword restores the full list. Otherwise matching is a case-insensitive
		// substring test, e.g. "de" matches "Adele".
		if (keyword == null || keyword.length() <= 0)
			tempArtist = artists;
		else {
			String lowerKeyword = keyword.toLowerCase(Locale.US);
			for (Artist artist : artists) {
				if (artist.getName().toLowerCase(Locale.US).contains(lowerKeyword))
					resultArtist.add(artist);
			}
			tempArtist = resultArtist;
		}
		allSingersAdapter.setData(tempArtist);
		allSingersAdapter.notifyDataSetChanged();
	}

	private class LoadArtistsTask extends AsyncTask<Void, Integer, List<Artist>> {
		@Override
		protected List<Artist> doInBackground(Void... params) {
			List<Artist> results = null;
			// The selection string closes a parenthesis and appends a GROUP BY on artist name, so
			// each row is one artist. `count(*)` is that artist's number of tracks longer than
			// 30000 ms, and rows come back sorted by name ascending.
			Cursor c = CooApplication.context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.ARTIST, "count(*)" },
					" duration > 30000 "
							+ ") group by ( " + MediaStore.Audio.AudioColumns.ARTIST + " ", null,
					MediaStore.Audio.AudioColumns.ARTIST + " asc");
			if (c != null) {
				results = new ArrayList<Artist>();
				String lastCh = "";
				int i = 0;
				while (c.moveToNext()) {
					Artist artist = new Artist();
					artist.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID)));
					artist.setName(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
					artist.setNum(c.getInt(c.getColumnIndex("count(*)")));

					// Sort letters: an ASCII letter becomes its upper case, a leading digit
					// becomes "*", and any other first character or an empty name becomes "#".
					String artistName = artist.getName();
					if (artistName.length() >= 1) {
						char ch = artistName.charAt(0);
						// 如果首字符是英文字母
						if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
							artist.setSortLetters(String.valueOf(ch).toUpperCase(Locale.US));
						else if (ch >= '0' && ch <= '9')
							artist.setSortLetters("*");
						else
							artist.setSortLetters("#");
					} else
						artist.setSortLetters("#");
					// A new section starts at row 0 and wherever the letter differs from the
					// previous row. For example, rows "2Pac", "ABBA", "Adele", "Beck" give
					// sections [*, A, B] at positions [0, 1, 3].
					if (i == 0) {
						sections.add(artist.getSortLetters());
						mPositions.add(i);
					}
					else if (!artist.getSortLetters().equals(lastCh)) {
						sections.add(artist.getSortLetters());
						mPositions.add(i);
					}
					lastCh = artist.getSortLetters();
					i++;
					results.add(artist);
				}
				c.close();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<Artist> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// The full list and the displayed list start out as the same object.
				tempArtist = AllSingersFragment.this.artists = result;
				allSingersAdapter.notifyData(tempArtist);
			} else {
				// A null or empty result shows the empty layout and hides the letter bar instead.
				emptyLayout.setVisibility(View.VISIBLE);
				fastFindView.setVisibility(View.GONE);
			}

			isDataEnd = true;
			if (isTimeEnd && isDataEnd)
				ProDialog.dismiss();
		}
	}

	/**
	 * 显示搜索布局时设置焦点，弹出键盘。
	 */
	private void showSearchLayout() {
		// The search bar only opens once at least one artist is loaded; otherwise a toast is
		// shown.
		if (artists != null && artists.size() > 0) {
			titleName.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);

			final float x = searchButton.getX();
			// Slides the search layout from the search button's x position to 0 over 400 ms. The
			// keyboard is toggled only after the slide ends.
			final ValueAnimator anim = ValueAnimator.ofFloat(x, 0);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float val = (Float) animation.getAnimatedValue();

					ViewHelper.setTranslationX(AllSingersFragment.this.searchLayout, val);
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
					// 弹出输入法键盘
					((InputMethodManager) searchEdit.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			anim.setDuration(400);
			anim.start();

			// Focus is requested at once, before the animation finishes.
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
		} else
			Toast.makeText(getActivity(), R.string.no_artist, Toast.LENGTH_SHORT).show();
	}

	private void hideSearchLayout() {
		final float x = searchButton.getX();
		// Reverse slide back to the button's position. The title reappears once the layout has
		// passed the halfway point.
		final ValueAnimator anim = ValueAnimator.ofFloat(0, x);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float val = (Float) animation.getAnimatedValue();
				ViewHelper.setTranslationX(AllSingersFragment.this.searchLayout, val);
				if (val > x / 2 && titleName.getVisibility() == View.GONE)
					titleName.setVisibility(View.VISIBLE);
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
				// The layout is hidden and the keyboard closed only after the slide completes.
				searchButton.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		anim.setDuration(400);
		anim.start();
		// Clearing the text fires `onTextChanged`, and the lines below then set the full list on
		// the adapter directly as well.
		searchEdit.setText("");

		tempArtist = artists;
		resultArtist.clear();
		allSingersAdapter.setData(tempArtist);
		allSingersAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the keyboard when the fragment stops, so it does not stay open over other
		// screens.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears each list before dropping the reference. `tempArtist` may be the same object as
		// `artists` or `resultArtist`, in which case it is already empty.
		if (artists != null) {
			artists.clear();
			artists = null;
		}
		if (tempArtist != null) {
			tempArtist.clear();
			tempArtist = null;
		}
		if (resultArtist != null) {
			resultArtist.clear();
			resultArtist = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Search button and cancel text share this click handler and are told apart by view id.
		switch(v.getId()){
			case R.id.searchButton:
				showSearchLayout();
				break;
			case R.id.searchCancel:
				hideSearchLayout();
				break;
			default:
				break;
		}
	}

}
