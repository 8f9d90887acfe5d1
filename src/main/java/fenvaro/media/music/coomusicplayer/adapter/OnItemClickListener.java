/*
 * Callback that receives the position of an item the user clicked.
 */
package fenvaro.media.music.coomusicplayer.adapter;

public interface OnItemClickListener {
    public void onItemClick(int position);//点击一个项目的监听事件
}
