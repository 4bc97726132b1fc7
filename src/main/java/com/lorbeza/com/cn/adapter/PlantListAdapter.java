/*
 * Binds each plant to a grid cell that shows its name, an alias after a localized prefix, its
 * Latin name and a rounded head image loaded from the image server. A missing text field clears
 * its view, and a missing image cancels any pending load, so a recycled cell never keeps an
 * earlier plant's data.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlantListAdapter extends BaseAdapter {

    private List<PlantInfoEntity> plants;
    private Context context;

    public PlantListAdapter(Context context, List<PlantInfoEntity> plants) {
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
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        PlantInfoEntity plant = plants.get(i);
        PlantViewHolder holder;

        // A new cell is inflated and its four views looked up once; recycled cells reuse the
        // holder stored in the tag.
        if(null == view){

            view = LayoutInflater.from(this.context).inflate(R.layout.item_plant_list,null);

            holder = new PlantViewHolder();

            holder.titleView = (TextView)view.findViewById(R.id.title);
            holder.aliasView = (TextView)view.findViewById(R.id.tv_alias);
            holder.imageView = (ImageView)view.findViewById(R.id.image);
            holder.latinNameView = (TextView)view.findViewById(R.id.tv_latin);

            view.setTag(holder);

        }else{
            holder = (PlantViewHolder)view.getTag();
        }

        holder.titleView.setText(plant.getPlantName());


        // TextUtils.isEmpty treats null and "" alike, so either one clears the text. The text is
        // the plant_alia string followed by the alias, e.g. prefix P and alias "Rose" give P +
        // "Rose".
        if(!TextUtils.isEmpty(plant.getPlantAlias())){
            holder.aliasView.setText(context.getResources().getString(R.string.plant_alia) + plant.getPlantAlias());
        }else{
            holder.aliasView.setText("");
        }

        // The Latin name follows the same rule as the alias, without a prefix: null or empty
        // clears the view.
        if(!TextUtils.isEmpty(plant.getLatinName())){
            holder.latinNameView.setText(plant.getLatinName());
        }else{
            holder.latinNameView.setText("");
        }

        // headImg is a relative path and is appended to the server base URL. A null or empty value
        // skips the load and clears the image.
        if(!TextUtils.isEmpty(plant.getHeadImg())){
            // The corner radius is set on the ImageHelper instance just before the load, so this
            // display uses radius 15.
            ImageHelper.getInstance().setCornerRadius(15);
            ImageHelper.getInstance().displayImage(this.context.getResources(),AppConfig.IMAGE_URL + plant.getHeadImg(),holder.imageView,true,true);
        }else{
            // Cancelling first stops a load started for the cell's previous plant from filling the
            // view after it has been cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        return view;
    }


    /**
     * 列表视图
     */
    class PlantViewHolder {

        /**
         * 头像
         */
        ImageView imageView;
        /**
         * 标题
         */
        TextView titleView;
        /**
         * 别名
         */
        TextView aliasView;
        //拉丁文名称
        TextView latinNameView;
    }
}
