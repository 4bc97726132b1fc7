/*
 * Binds plants to picker grid cells. Each cell shows the plant's name and a head image loaded from
 * the image server with the push_scale_in animation, and cells are recycled through a view holder.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.PlantInfoEntity;
import com.lorbeza.com.cn.util.ImageHelper;

import java.util.List;

public class PlantSelectAdapter extends BaseAdapter {

    private List<PlantInfoEntity> plants;
    private Context context;

    public PlantSelectAdapter(Context context, List<PlantInfoEntity> plants) {
        this.plants = plants;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The plants list must not be null; an empty list gives no cells.
        return this.plants.size();
    }

    @Override
    public Object getItem(int i) {
        return this.plants.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        PlantInfoEntity plant = plants.get(i);
        PlantSelectViewHolder holder;

        // Inflation and the view lookups happen only for new cells; recycled cells get their
        // holder from the tag.
        if(null == view){

            view = LayoutInflater.from(this.context).inflate(R.layout.item_plant_list_select,null);

            holder = new PlantSelectViewHolder();

            holder.titleView = (TextView)view.findViewById(R.id.title);
            holder.imageView = (ImageView)view.findViewById(R.id.image);

            view.setTag(holder);

        }else{
            holder = (PlantSelectViewHolder)view.getTag();
        }

        holder.titleView.setText(plant.getPlantName());


        // A null or empty headImg skips the load and leaves the image view unchanged.
        if(!TextUtils.isEmpty(plant.getHeadImg())){
            // headImg is joined directly to AppConfig.IMAGE_URL with no separator added, and the
            // animation resource plays when the image is shown.
            ImageHelper.getInstance().displayImageWithAnimation(this.context,AppConfig.IMAGE_URL + plant.getHeadImg(),holder.imageView, true, R.anim.push_scale_in);
        }

        return view;
    }


    /**
     * 列表视图
     */
    class PlantSelectViewHolder {

        /**
         * 头像
         */
        ImageView imageView;
        /**
         * 标题
         */
        TextView titleView;
    }
}
