/*
 * Builds the preset list from the preset_name string array through SystemUtil.getEqList and shows
 * one row per preset, inflated from eqlist_item. The click listener, the selected view and the
 * Resources are static, so every instance shares the values that any of them set last.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenvaro.media.music.coomusicplayer.entity.Eq;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.io.InputStream;
import java.util.List;

/**
 * 创建均衡器列表Adapter
 */
public class EqListAdapter extends RecyclerView.Adapter<EqListAdapter.ViewHolder> {

    private List<Eq> eqLists = null;//均衡器名称的集合
    private static OnItemClickListener onItemClick;//局内接口
    private static View selectedView;//选中的控件
    private InputStream inStream;//InputStream
    private BitmapFactory.Options opt = null;//BitmapFactory.Options
    private int selectedStyle;//被选中的样式
    private static Resources rs;//Resources

    public EqListAdapter(Resources resources, int selectedStyle) {
        eqLists = SystemUtil.getEqList(resources.getStringArray(R.array.preset_name));//添加数据
        EqListAdapter.rs = resources;
        this.selectedStyle = selectedStyle;
        // With inSampleSize 2 the decoder halves width and height, so a 1000 by 800 image decodes
        // at 500 by 400, and RGB_565 stores 2 bytes per pixel, 400,000 bytes for that image.
        opt = new BitmapFactory.Options();
        opt.inSampleSize = 2;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * 设置监听事件
     *
     * @param onItemClick
     */
    public void setListener(OnItemClickListener onItemClick) {
        // Writes the static field through this, replacing the listener of every other instance.
        this.onItemClick = onItemClick;
    }

    public void setSelectStyle(int selectedStyle, View selectedView) {
        this.selectedStyle = selectedStyle;
        this.selectedView = selectedView;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return eqLists == null ? 0 : eqLists.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eqlist_item, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * 自定义一个ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * 自定义一个接口
     */
    public interface OnItemClickListener {
        /**
         * Other adapters here also use this to report a clicked adapter position.
         */
        void onItemClick(int position);
    }
}
