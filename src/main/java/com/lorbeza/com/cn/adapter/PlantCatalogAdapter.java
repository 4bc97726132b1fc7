/*
 * Lists plant groups, and each row shows a group's sort letter and a grid of its plants. getView
 * flattens the group's entries into a PlantInfoEntity list and backs the row's CustomGridView with
 * a new PlantListAdapter over that list. A tap opens PlantDetailActivity with the tapped plant
 * passed as a serializable extra under the key plantInfo. The SectionIndexer methods map between
 * row positions and the first character of each group's sort letters.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.PlantDetailActivity;
import com.lorbeza.com.cn.entity.PlantInfoEntity;
import com.lorbeza.com.cn.entity.PlantModelData;
import com.lorbeza.com.cn.entity.SortModelPlants;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 植物目录适配器
 */
public class PlantCatalogAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 要显示节点的列表
     */
    private List<SortModelPlants> sections = null;

    public PlantCatalogAdapter(Context context, List<SortModelPlants> sections) {
        this.sections = sections;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The sections list must not be null; an empty list gives no rows.
        return this.sections.size();
    }

    @Override
    public Object getItem(int position) {
        return this.sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new list and a new inner adapter are built on every bind, so a recycled row never
        // shows the previous group's plants. The list is final so the click listener can read it.
        final List<PlantInfoEntity> plants = new ArrayList<PlantInfoEntity>();

        final SortModelPlants sectionPlant = this.sections.get(position);

        SectionViewHolder holder;

        if (null == convertView) {

            holder = new SectionViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_plant, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.txt_user_name);
            holder.letterView = (TextView) convertView.findViewById(R.id.txt_catalog);
            holder.gridView = (CustomGridView) convertView.findViewById(R.id.gridview);

            convertView.setTag(holder);

        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }

        holder.letterView.setText(sectionPlant.getSortLetters());


        //收集该分组下的植物
        for (PlantModelData plant : sectionPlant.getList()) {
            // Each PlantModelData wraps one plant; only the inner entity is kept, in group order,
            // so grid position i matches index i of plants.
            plants.add(plant.getData());
        }

        PlantListAdapter plantAdapter = new PlantListAdapter(this.context, plants);
        holder.gridView.setAdapter(plantAdapter);

        // The listener is replaced on each bind, so a tap is matched against the group this row
        // shows now.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                PlantInfoEntity plant = plants.get(i);

                Intent intent = new Intent(PlantCatalogAdapter.this.context, PlantDetailActivity.class);
                Bundle bundle = new Bundle();
                // The key plantInfo is what PlantDetailActivity must use to read the plant back.
                bundle.putSerializable("plantInfo", plant);

                intent.putExtras(bundle);

                PlantCatalogAdapter.this.context.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Scans rows in order and returns the first whose sort letters begin with the section
     * character after upper-casing, or -1 if none does. For example, section 'B' (66) matches a
     * row whose letters start with b or B. A null or empty sort string throws.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = sections.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the char code of the first sort letter as stored, with no upper-casing; for example
     * A gives 65.
     */
    @Override
    public int getSectionForPosition(int position) {
        return sections.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 视图
     */
    final static class SectionViewHolder {

        /**
         * 用户名称
         */
        TextView nameView;
        /**
         * 分组号
         */
        TextView letterView;
        /**
         * 网格
         */
        CustomGridView gridView;
    }

    /**
     * 消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    if (null != msg.obj) {
                        PlantInfoEntity plant = (PlantInfoEntity) msg.obj;
                        ToastUtils.show(context, plant.getPlantName());
                    }
                    break;
            }
        }
    };
}
