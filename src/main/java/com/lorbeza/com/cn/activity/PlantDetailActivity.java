/*
 * Shows the details of one plant that arrives as a serialized extra named "plantInfo". onCreate
 * splits the entity's semicolon-separated image list into imageUrls before initViews runs, so the
 * pager adapter and the "1/N" counter both see the full list from the start. initViews then wires
 * the back button, the image pager and its counter, and the text fields. It also loads the head
 * image from AppConfig.IMAGE_URL followed by the entity's stored path.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.IotImgDefaultAdapter;
import com.lorbeza.com.cn.entity.PlantInfoEntity;
import com.lorbeza.com.cn.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class PlantDetailActivity extends BasicActivity {
    private PlantInfoEntity plantInfo;
    private TextView backButton;
    private ViewPager pager;
    private IotImgDefaultAdapter pagerAdapter;
    private TextView numberText; // 图片数量
    /**
     * Filled once in onCreate and then shared by the pager adapter and the counter; its size is
     * the N in every "n/N" label.
     */
    private List<String> imageUrls = new ArrayList<>();
    private ImageView headImage; // 头图
    private TextView introText; // 简介
    private TextView nameText; // 植物名
    private TextView latinNameText; // 拉丁学名
    private TextView aliasText; // 别名
    private TextView tempText; // 温度
    private TextView humidityText; // 湿度
    private TextView growTimeText; // 生长时间
    private TextView soilText; // 土壤

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_plant_detail);
        plantInfo = (PlantInfoEntity) getIntent().getSerializableExtra("plantInfo");
        // 设置图片
        if (null != plantInfo && !TextUtils.isEmpty(plantInfo.getImgs())) {
            // String.split drops trailing empty strings, so "a.jpg;b.jpg;" yields two URLs. An
            // empty or missing imgs value leaves the list empty, and the counter then reads "1/0".
            String[] strArray = plantInfo.getImgs().split(";");
            for (String url : strArray) {
                imageUrls.add(url);
            }
        }
        initViews();
    }

    private void initViews() {
        // 后退
        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 图片数量
        numberText = (TextView) findViewById(R.id.tv_number);
        // Starts at 1 because the pager opens on page index 0.
        numberText.setText("1/" + imageUrls.size());
        // 轮播图
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new IotImgDefaultAdapter(PlantDetailActivity.this, imageUrls);
        pager.setAdapter(pagerAdapter);
        // Keeps up to five pages on each side of the current one attached, so their views are not
        // rebuilt while swiping through a short gallery.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Both branches give the page index plus one; with five images, selecting index 2
                // shows "3/5".
                int number = i == 0 ? 1 : i + 1;
                numberText.setText(number + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // 介绍
        headImage = (ImageView) findViewById(R.id.iv_head_img);
        introText = (TextView) findViewById(R.id.tv_intr);
        nameText = (TextView) findViewById(R.id.tv_plant_name);
        latinNameText = (TextView) findViewById(R.id.tv_plant_latin);
        aliasText = (TextView) findViewById(R.id.tv_plant_alia);
        tempText = (TextView) findViewById(R.id.tv_temp);
        humidityText = (TextView) findViewById(R.id.tv_humi);
        growTimeText = (TextView) findViewById(R.id.tv_grow_time);
        soilText = (TextView) findViewById(R.id.tv_soil);
        // 特征
        introText.setText(plantInfo.getFeature());
        nameText.setText(plantInfo.getPlantName());
        latinNameText.setText(plantInfo.getLatinName());
        // An empty optional field skips setText, so the view keeps whatever text the layout gives
        // it.
        if (!TextUtils.isEmpty(plantInfo.getPlantAlias())) {
            aliasText.setText(plantInfo.getPlantAlias());
        }
        // 环境参数
        if (!TextUtils.isEmpty(plantInfo.getMinTemperature())) {
            // Only the minimum is checked before both values are joined; with min "15" and max
            // "30" the label reads "15℃～30℃".
            tempText.setText(plantInfo.getMinTemperature() + "℃～" + plantInfo.getMaxTemperature() + "℃");
        }
        if (!TextUtils.isEmpty(plantInfo.getMinHumidity())) {
            humidityText.setText(plantInfo.getMinHumidity() + "%～" + plantInfo.getMaxHumidity() + "%");
        }
        if (!TextUtils.isEmpty(plantInfo.getGrowTime())) {
            growTimeText.setText(plantInfo.getGrowTime());
        }
        if (!TextUtils.isEmpty(plantInfo.getSoil())) {
            soilText.setText(plantInfo.getSoil());
        }
        // 头图
        if (!TextUtils.isEmpty(plantInfo.getHeadImg())) {
            // The stored head image path is appended to the configured image base URL to form the
            // full address.
            ImageHelper.getInstance().displayImage(getResources(), AppConfig.IMAGE_URL + plantInfo.getHeadImg(), headImage, true, false);
        }
    }
}
