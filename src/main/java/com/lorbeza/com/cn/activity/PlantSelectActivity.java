/*
 * Lets the user pick a plant from a server list grouped under the first letter of each name's
 * pinyin. initViews wires the search box, the side bar and the list, then loadPlantsFromServer
 * fetches the plants into plantList. Every display change goes through updateSortedList, which
 * rebuilds the flat modelList and the per-letter sortModelList from either the full list or a
 * search result, then notifies the adapter. Picking a plant in the adapter calls onPlantSelected,
 * which posts the entity on the event bus and closes the screen.
 */
package com.lorbeza.com.cn.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.PlantPickerAdapter;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.PlantInfoEntity;
import com.lorbeza.com.cn.entity.PlantListRequestBody;
import com.lorbeza.com.cn.entity.PlantModelData;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.SortModelPlants;
import com.lorbeza.com.cn.util.PinyinUtils;
import com.lorbeza.com.cn.util.PlantModelComparator;
import com.lorbeza.com.cn.util.ViewPositioner;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.sidebar.OnStrSelectCallBack;
import com.lorbeza.com.cn.view.sidebar.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class PlantSelectActivity extends BasicActivity implements PlantPickerAdapter.OnPlantSelectedListener {
    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private EditText searchEdit;
    private TextView searchButton;
    private PlantPickerAdapter adapter;
    /**
     * Orders the entries in modelList before they are split into letter sections, so each section
     * keeps this order.
     */
    public PlantModelComparator pinyinComparator = new PlantModelComparator();
    /**
     * The full, unfiltered server result; searches filter from it, and clearing the search box
     * restores it.
     */
    private List<PlantInfoEntity> plantList = new ArrayList<PlantInfoEntity>();
    private List<PlantModelData> modelList = new ArrayList<PlantModelData>();
    /**
     * The letter sections the adapter shows; updateSortedList clears and refills this same list in
     * place before notifying the adapter.
     */
    private List<SortModelPlants> sortModelList = new ArrayList<SortModelPlants>();
    /**
     * The distinct section letters in the current data: uppercase A to Z, plus "#" for names whose
     * pinyin does not start with a Latin letter.
     */
    private Set<String> letterSet = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_plant);
        setStatusBarColor(this, R.color.white);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("植物选择");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = (EditText) findViewById(R.id.search_text);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an emptied box triggers a refresh; typed text does not filter anything
                // until the search button is pressed.
                if (TextUtils.isEmpty(editable.toString())) {
                    updateSortedList(null, plantList);
                }
            }
        });
        searchButton = (TextView) findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchKey = searchEdit.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    return;
                }
                // Until the server answers, plantList is empty, so a search at that point does
                // nothing.
                if (null == plantList || plantList.size() <= 0) {
                    return;
                }
                List<PlantInfoEntity> filterList = new ArrayList<>();
                for (PlantInfoEntity plant : plantList) {
                    // Matching is a plain, case-sensitive substring test on the name or, when one
                    // is present, the alias; a key matching either field keeps the plant.
                    if (plant.getPlantName().contains(searchKey) || (plant.getPlantAlias() != null && plant.getPlantAlias().contains(searchKey))) {
                        filterList.add(plant);
                    }
                }
                updateSortedList(searchKey, filterList);
            }
        });
        sideBar = (SideBar) findViewById(R.id.sild_bar);
        dialogText = (TextView) findViewById(R.id.txt_dialog);
        sideBar.setDialogText(dialogText);
        sideBar.setOnStrSelectCallBack(new OnStrSelectCallBack() {
            @Override
            public void onStrSelected(int index, String s, float startX, float startY) {
                System.out.println("x:" + startX + " y:" + startY);
                dialogText.setVisibility(View.VISIBLE);
                dialogText.setText(s);
                // Moves the letter bubble to the touch's Y position on the side bar, so the letter
                // appears beside the finger.
                ViewPositioner.positionView(PlantSelectActivity.this, dialogText, (int) startY);
                // A result of -1 is treated as "no section for this letter" and leaves the list
                // where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }

            @Override
            public void onSelectEnd() {
                dialogText.setVisibility(View.GONE);
            }
        });
        listView = (ListView) findViewById(R.id.list_view_user_list);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        adapter = new PlantPickerAdapter(this, sortModelList);
        listView.setAdapter(adapter);
        adapter.setOnPlantSelectedListener(this);
        loadPlantsFromServer(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadPlantsFromServer(Context context) {
        PlantListRequestBody plantListRequestBody = new PlantListRequestBody();
        ApiClient.listPlants(context, plantListRequestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String res) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(res, ResponseObject.class);
                // Only status 200 is handled; other statuses and network errors leave the list as
                // it was.
                if (200 == responseObject.getStatus()) {
                    Type listType = new TypeToken<List<PlantInfoEntity>>() {
                    }.getType();
                    // The data part is serialized back to JSON and parsed again with a TypeToken,
                    // so Gson can build a typed List<PlantInfoEntity> from it.
                    List<PlantInfoEntity> plants = gson.fromJson(gson.toJson(responseObject.getData()), listType);
                    // A null or empty result keeps the previous plantList instead of clearing it.
                    if (null != plants && plants.size() > 0) {
                        plantList.clear();
                        plantList.addAll(plants);
                        updateSortedList(null, plantList);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Builds one PlantModelData per entity, sorts them, then groups them into one SortModelPlants
     * section per letter. Any exception is printed and the adapter notification is skipped, so the
     * lists can stay cleared or partly filled.
     */
    private void updateSortedList(String searchKey, List<PlantInfoEntity> datas) {
        try {
            // All three collections are reset first, so a new search or reload never mixes with
            // the previous result.
            sortModelList.clear();
            letterSet.clear();
            modelList.clear();
            for (int i = 0; i < datas.size(); i++) {
                PlantModelData sortModel = new PlantModelData();
                PlantInfoEntity plantInfoEntity = datas.get(i);
                sortModel.setName(plantInfoEntity.getPlantName());
                sortModel.setId(plantInfoEntity.getPlantId());
                sortModel.setData(plantInfoEntity);
                // 汉字转换成拼音
                String pinyin = PinyinUtils.toPinyin(plantInfoEntity.getPlantName());
                // Only the first pinyin character counts; a name whose pinyin is "meigui" is filed
                // under "M".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                    letterSet.add(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                    letterSet.add("#");
                }
                modelList.add(sortModel);
            }

            Collections.sort(modelList, pinyinComparator);

            List<String> sortedLetterList = new ArrayList<>();
            sortedLetterList.addAll(letterSet);
            // A plain string sort puts "#" before the letters, so it is moved to the end. For
            // example, {"M", "#", "B"} sorts to [#, B, M] and ends up as [B, M, #].
            Collections.sort(sortedLetterList);
            if (sortedLetterList.remove("#")) {
                sortedLetterList.add("#"); // "#" last, as on the side bar
            }
            for (String letter : sortedLetterList) {
                SortModelPlants letterSection = new SortModelPlants();
                List<PlantModelData> nameByLetter = new ArrayList<>();

                // Scans the whole modelList once per letter; since modelList is already sorted,
                // entries keep comparator order within their section.
                for (PlantModelData modelData : modelList) {
                    if (modelData.getSortLetters().equals(letter)) {
                        nameByLetter.add(modelData);
                    }
                }

                letterSection.setList(nameByLetter);
                letterSection.setSortLetters(letter);
                letterSection.setId("" + System.currentTimeMillis());
                sortModelList.add(letterSection);
            }
            // The adapter is notified only after every section has been rebuilt.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlantSelected(PlantInfoEntity plantInfo) {
        // Hands the chosen entity to event-bus subscribers under event code 100116, then closes
        // the picker.
        EventBusHelper.post(new EventMessage(100116, plantInfo));
        finish();
    }
}
