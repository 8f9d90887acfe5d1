/*
 * Shows one swatch per entry of colors and marks the selected one with an icon. A click calls the
 * listener with the clicked position, then hides the icon held in lastView, shows the clicked
 * row's icon and stores its position in selectP. Binding keeps the icon on the row at selectP and
 * records that icon as lastView.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fenvaro.music.player.pure.equalizer.bassbooster.R;

/**
 * 创建完全自定义的Adapter
 */
public class ColorPaneAdapter extends RecyclerView.Adapter<ColorPaneAdapter.ViewHolder> {

    /**
     * A null array, as left after detach, gives zero items.
     */
    private int[] colors = null;//颜色信息
    /**
     * selectP is static and shared by every instance, so a new adapter overwrites the selection of
     * any other live one.
     */
    private EqListAdapter.OnItemClickListener onItemClickListener;//接口
    /**
     * Holds the icon now shown, so a click can hide it without rebinding the list.
     */
    public ImageView lastView;//上次被选中的颜色控件
    public static int selectP;//被选中的项

    /**
     * 构造方法接受主题颜色信息
     *
     * @param colors
     */
    public ColorPaneAdapter(int[] colors, int selectP) {
        this.colors = colors;
        // This assignment writes the static field shared by all instances.
        this.selectP = selectP;
    }

    public void setOnItemClickListener(EqListAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getSelectP() {
        return this.selectP;
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.getColorIma().setBackgroundColor(colors[position]);
        if (selectP == position) {
            // Binding the selected row refreshes lastView, so after scrolling the icon to hide is
            // the one in the row bound most recently.
            lastView = viewHolder.getSelectIcon();
            lastView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.getSelectIcon().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_item, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * 内部类
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView colorIma;
        private final ImageView selectIcon;

        public ViewHolder(View v) {
            super(v);
            colorIma = (ImageView) v.findViewById(R.id.colorIma);
            selectIcon = (ImageView) v.findViewById(R.id.selectIcon);
            // 定义点击事件
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener runs before selectP changes, so getSelectP inside the
                        // callback still returns the previous selection; getPosition gives the
                        // position from the last layout.
                        onItemClickListener.onItemClick(getPosition());
                    }
                    if (lastView != null) {//如果被选中过
                        lastView.setVisibility(View.INVISIBLE);//设置不可见
                    }
                    lastView = selectIcon;
                    lastView.setVisibility(View.VISIBLE);
                    selectP = getPosition();
                }
            });
        }

        public ImageView getColorIma() {
            return colorIma;
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }
    }

    /**
     * 移除时回调
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the view reference so that the detached RecyclerView's views can be
        // collected; colors is cleared too, so the adapter shows zero items if it is attached
        // again.
        if (lastView != null) lastView = null;
        if (colors != null) colors = null;
    }
}
