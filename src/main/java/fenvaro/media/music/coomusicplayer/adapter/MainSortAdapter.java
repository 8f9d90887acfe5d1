/*
 * Shows the shared song list from CooApplication.musicList in a plain list view, each row with
 * title, artist and formatted duration. The row at the position stored by setSelectd gets a
 * highlighted background and a title in the select color. All other rows get the selector
 * background and a black title. Row views are recycled through a holder kept in the view's tag.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

public class MainSortAdapter extends BaseAdapter{
    /**
     * -1 matches no row, so nothing is highlighted until setSelectd stores a position. A new value
     * shows only when rows are drawn again.
     */
    private int selectP = -1;
    private int defaultColor;

    public MainSortAdapter(Context context){
        defaultColor = context.getResources().getColor(R.color.black);
    }

    public int getCount(){
        return CooApplication.musicList == null ? 0 : CooApplication.musicList.size();
    }

    //Item内容
    public Object getItem(int position){
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelectd(int position){
        selectP = position;
    }

    public int getSelectd(){
        return selectP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder = null;
        if(v == null){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_sort_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.playListItem = (RelativeLayout)v.findViewById(R.id.playListItem);
            viewHolder.songName = (TextView)v.findViewById(R.id.songName);
            viewHolder.artistName = (TextView)v.findViewById(R.id.artistName);
            viewHolder.totalTime = (TextView)v.findViewById(R.id.totalTime);
            v.setTag(viewHolder);//viewholder设置到convertView中，让它随着convertView一起缓存
        }
        else{
            viewHolder = (ViewHolder)v.getTag();
        }

        viewHolder.songName.setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.artistName.setText( CooApplication.musicList.get(position).getArtist());

        viewHolder.totalTime.setText(getTime(CooApplication.musicList.get(position).getDuration()));

        // Both branches reset the background and title color, because a recycled row keeps the
        // styling of the song it showed before. Artist and duration colors are never changed here.
        if(selectP == position){
            viewHolder.playListItem.setBackgroundResource(R.drawable.list_button12_bg_on);
            viewHolder.songName.setTextColor(MainActivity.selectColor);
        }
        else{
            viewHolder.playListItem.setBackgroundResource(R.drawable.home_pop_up_list2_selector);
            viewHolder.songName.setTextColor(defaultColor);
        }


        return v;
    }

    /**
     * Same formatting as the main playlist adapter. For example, 65000 ms gives 65 seconds, shown
     * as 1:05, and 9000 ms gives 09.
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

    static class ViewHolder{
        TextView songName;
        TextView artistName;
        TextView totalTime;
        RelativeLayout playListItem;
    }
}
