/*
 * Lists equalizer presets in a list view, with one extra leading row for a save entry: position 0
 * is that row, and position n shows preset n-1. The save row is always present but is drawn
 * invisible unless setShowSave(true) was called. This keeps positions stable whether or not it is
 * shown.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.PresetEqualizer;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.List;

public class PresetListAdapter extends BaseAdapter {
    private List<PresetEqualizer> mpresetEqualizers = null;
    private LayoutInflater inflater;//视图容器
    private boolean isShowSave = false;//是否显示"保存"按钮

    public PresetListAdapter(Context context,List<PresetEqualizer> presetEqualizers) {
        mpresetEqualizers = presetEqualizers;//传入预置列表
        inflater = LayoutInflater.from(context);//创建视图容器
    }

    @Override
    public int getCount() {
        // The preset list must be non-null here. An empty list still yields one row, the save
        // entry.
        return (mpresetEqualizers.size() + 1);//模式个数+1
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setShowSave(boolean _isShowSave){
        this.isShowSave = _isShowSave;
    }

    public boolean getShowSave(){
        return isShowSave;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and convertView is not reused, so a save row is
        // never handed back to be filled as a preset.
        View v;
        if(position == 0)
        {
            v= inflater.inflate(R.layout.save_preset_txt, null);
            if(!isShowSave)
            {
                v.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            v = inflater.inflate(R.layout.preset_item, null);
            TextView preset_name = (TextView) v.findViewById(R.id.preset_name);
            preset_name.setText(mpresetEqualizers.get(position-1).getName());
        }

        return v;
    }
}
