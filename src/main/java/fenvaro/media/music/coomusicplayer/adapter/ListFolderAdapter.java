/*
 * Fills a list view with one row per music folder, showing a tinted folder icon, the folder name,
 * and a line joining the song count, a localized label and the folder path. Rows are recycled
 * through a holder stored in each view's tag. A press on a row's operate button is passed with
 * that row's position to the listener registered through setOnOperateListener, so that listener
 * has to be set before rows can be clicked.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.entity.MusicFolder;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.List;

public class ListFolderAdapter extends BaseAdapter{
    private List<MusicFolder> musicFolders;
    private Context context;
    private OnOperateClickListener onOperateListener;
    private Drawable mDrawable;

    /**
     * The icon is loaded and tinted once, with the select color current at construction, and the
     * same drawable is then shared by every row. A later change to that color shows only in an
     * adapter built afterwards.
     */
    public ListFolderAdapter(Context _context, List<MusicFolder> folders){
        this.musicFolders = folders;
        this.context = _context;
        mDrawable = context.getResources().getDrawable(R.drawable.list_folders_icon);
        mDrawable = SystemUtil.tintDrawable(mDrawable, ColorStateList.valueOf(MainActivity.selectColor));

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface OnOperateClickListener{
        public void showOperate(View view, int position);
    }

    public void setOnOperateListener(OnOperateClickListener listener){
        this.onOperateListener = listener;

    }

    @Override
    public int getCount() {
        // A null folder list counts as empty, so no row is requested.
        return musicFolders == null? 0 : musicFolders.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder = null;
        if(v == null){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.musicfolders_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.folderIcon = (ImageView)v.findViewById(R.id.folderIcon);
            viewHolder.folderName = (TextView)v.findViewById(R.id.folderName);
            viewHolder.folderInfo = (TextView)v.findViewById(R.id.folderInfo);
            viewHolder.folderOperateBtn = (ImageView)v.findViewById(R.id.folderOperateBtn);

            v.setTag(viewHolder);//viewholder设置到convertView中，让它随着convertView一起缓存

        }
        else{
            viewHolder = (ViewHolder)v.getTag();
        }

        // Prefixing an empty string makes the name a String, so a null name shows as the text
        // null.
        viewHolder.folderName.setText(""+musicFolders.get(position).getName());

        viewHolder.folderIcon.setImageDrawable(mDrawable);

        // For a folder with 12 songs and path /sdcard/Music, the text is 12, then the music label,
        // then /sdcard/Music. This code adds no separators.
        viewHolder.folderInfo.setText(musicFolders.get(position).getNum() + context.getResources().getString(R.string.music) +
                musicFolders.get(position).getPath());

        // A new listener is set on every bind, so a recycled row reports the position it shows
        // now.
        viewHolder.folderOperateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperateListener.showOperate(v,position);
            }
        });

        return v;
    }


    class ViewHolder{
        ImageView folderIcon;
        TextView folderName;
        TextView folderInfo;
        ImageView folderOperateBtn;
    }
}
