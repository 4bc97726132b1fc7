/*
 * Lists every plant grouped into letter sections by the pinyin initial of its name. A side bar
 * jumps to a section, and a search box filters by name or alias. getPlantList fetches the full
 * catalogue into plantList, and handleData turns any plant list into the sections list that
 * PlantCatalogAdapter displays. A search passes a filtered copy to handleData, and clearing the
 * box passes plantList again. sortList, letters and sections are working state that each
 * handleData call empties and rebuilds.
 */
package com.lorbeza.com.cn.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.PlantCatalogAdapter;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.PlantInfoEntity;
import com.lorbeza.com.cn.entity.PlantListRequestBody;
import com.lorbeza.com.cn.entity.PlantModelData;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.SortModelPlants;
import com.lorbeza.com.cn.util.PinyinUtils;
import com.lorbeza.com.cn.util.PlantModelComparator;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.ViewPositioner;
import com.lorbeza.com.cn.view.sidebar.SideBar;
import com.lorbeza.com.cn.view.sidebar.OnStrSelectCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * 全部植物
 *
 */
public class PlantsFragment extends BasicFragment {
    private static final String TAG = PlantsFragment.class.getSimpleName();
    private PlantCatalogAdapter adapter;
    private SideBar sideBar;
    private TextView dialogTxt;
    private ListView sortListView;
    private EditText etText;
    private ImageView ivClear;
    private TextView tvSearch;
    /**
     * Orders sortList before plants are split into sections, which fixes the order of plants
     * within each section.
     */
    public PlantModelComparator comparator = new PlantModelComparator();
    /**
     * Full catalogue from the last non-empty response; searches filter a copy and never modify it.
     */
    private List<PlantInfoEntity> plantList = new ArrayList<>();
    private List<PlantModelData> sortList = new ArrayList<>();
    /**
     * Handed to the adapter in initLayout and refilled in place by handleData rather than
     * replaced.
     */
    private List<SortModelPlants> sections = new ArrayList<>();
    /**
     * Distinct section letters seen in the current rebuild; a HashSet, so its order is arbitrary
     * until sorted.
     */
    private Set<String> letters = new HashSet<>();

    /**
     * While false, handleData ignores every call, including the network result. Clearing the
     * search text sets it false; a search sets it true.
     */
    private boolean isNeedRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_plants, container, false);
        initLayout(mView);
        return mView;
    }

    private void initLayout(View mView) {
        ivClear = (ImageView) mView.findViewById(R.id.iv_clear);
        etText = (EditText) mView.findViewById(R.id.search_text);
        etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; returning false leaves the
                // event unconsumed for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPlant();
                }
                return false;
            }
        });
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    ivClear.setVisibility(View.INVISIBLE);
                    // The full list is restored before the flag is cleared; in the opposite order
                    // handleData would skip this restore.
                    handleData(plantList);
                    isNeedRefresh = false;
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text goes through afterTextChanged, which hides this button and
                // restores the full list.
                etText.setText("");
            }
        });
        tvSearch =  (TextView) mView.findViewById(R.id.search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPlant();
            }
        });

        sideBar = (SideBar) mView.findViewById(R.id.sild_bar);
        dialogTxt = (TextView) mView.findViewById(R.id.txt_dialog);
        sideBar.setDialogText(dialogTxt);
        sideBar.setOnStrSelectCallBack(new OnStrSelectCallBack() {
            @Override
            public void onStrSelected(int code, String str, float x, float y) {
                System.out.println("x:" + x + " y:" + y);

                dialogTxt.setVisibility(View.VISIBLE);
                dialogTxt.setText(str);
                // Positions the letter bubble using the touch's y coordinate.
                ViewPositioner.placeAtTopRight(getActivity(), dialogTxt, (int) y);

                // The section lookup uses the letter's first char; -1 means no section has that
                // letter, and the list then stays where it is. Example: touching Q when no plant
                // starts with Q leaves the scroll position unchanged.
                int position = adapter.getPositionForSection(str.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }

            @Override
            public void onSelectEnd() {
                dialogTxt.setVisibility(View.GONE);
            }
        });

        sortListView = (ListView) mView.findViewById(R.id.list_view_user_list);
        sortListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new PlantCatalogAdapter(getActivity(), sections);
        sortListView.setAdapter(adapter);

        // Runs after the adapter is bound to sections, so the callback's notify reaches the list.
        getPlantList(getActivity());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getPlantList(final Context context) {
        // Sent with no fields set, unlike PlantListFragment, which sets a category.
        PlantListRequestBody requestBody = new PlantListRequestBody();

        ApiClient.listPlants(context, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    String json = gson.toJson(responseObject.getData());
                    List<PlantInfoEntity> list = gson.fromJson(json,
                            new TypeToken<List<PlantInfoEntity>>() {
                            }.getType()
                    );
                    // An empty or missing list keeps the previous plantList and sections.
                    if (list != null && list.size() > 0) {
                        plantList.clear();
                        plantList.addAll(list);
                        handleData(plantList);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failure only shows a toast; the list keeps whatever it showed before.
                ToastUtils.show(context, "请求失败");
            }
        });
    }

    private void searchPlant() {
        String name = etText.getText().toString();
        // Empty text or no loaded plants makes the search do nothing, so the flag and sections
        // stay as they were.
        if (!TextUtils.isEmpty(name) && plantList != null && plantList.size() > 0) {
            List<PlantInfoEntity> list = new ArrayList<>();
            for (PlantInfoEntity plant : plantList) {
                // Matching is a plain case-sensitive substring test on the name and, when present,
                // the alias. Example: query "rose" keeps a plant whose alias is "wild rose" even
                // if its name does not contain it.
                if (plant.getPlantName().contains(name) || (plant.getPlantAlias() != null && plant.getPlantAlias().contains(name))) {
                    list.add(plant);
                }
            }
            // Re-enables rebuilding, which an earlier clear may have turned off, before the
            // filtered list is passed on.
            isNeedRefresh = true;
            handleData(list);
        }
    }

    /**
     * Rebuilds the sections. Each plant is tagged with the uppercase pinyin initial of its name,
     * and one group is made per distinct A–Z letter, then one for "#". Example: initials B, A, B
     * give sections A (1 plant) and B (2 plants).
     */
    private void handleData(List<PlantInfoEntity> list) {
        if (isNeedRefresh) {
            // Any exception stops the rebuild part way and is only printed;
            // adapter.notifyDataSetChanged is then not reached.
            try {
                // All three lists are emptied first so each call starts from nothing; an empty
                // input therefore leaves zero sections.
                sections.clear();
                letters.clear();
                sortList.clear();
                for (int i = 0; i < list.size(); i++) {
                    PlantModelData plantModel = new PlantModelData();
                    PlantInfoEntity plantInfo = list.get(i);
                    plantModel.setName(plantInfo.getPlantName());
                    plantModel.setId(plantInfo.getPlantId());
                    plantModel.setData(plantInfo);
                    //截取拼音首字母
                    String pinyin = PinyinUtils.getPinyin(plantInfo.getPlantName()).substring(0, 1).toUpperCase();
                    if (pinyin.matches("[A-Z]")) {
                        plantModel.setSortLetters(pinyin.toUpperCase());
                        // Each A–Z initial, and "#" for any other, becomes a section.
                        letters.add(pinyin.toUpperCase());
                    } else {
                        plantModel.setSortLetters("#");
                        letters.add("#");
                    }
                    sortList.add(plantModel);
                }
                Collections.sort(sortList, comparator);
                List<String> letterList = new ArrayList<>();
                letterList.addAll(letters);
                // Strings sort by char value, which puts "#" ahead of "A", so it is moved to the
                // end below. Example: letters {B, #, A} sort to [#, A, B] and become [A, B, #].
                Collections.sort(letterList);
                if (letterList.remove("#")) {
                    letterList.add("#"); // "#" last, as on the side bar
                }

                for (String letter : letterList) {
                    SortModelPlants s = new SortModelPlants();
                    List<PlantModelData> sectionPlants = new ArrayList<>();
                    // Scanning the already sorted sortList keeps each section's plants in
                    // comparator order; no section is empty, since each letter came from some
                    // plant.
                    for (PlantModelData plantModel : sortList) {
                        if (plantModel.getSortLetters().equals(letter)) {
                            sectionPlants.add(plantModel);
                        }
                    }
                    s.setList(sectionPlants);
                    s.setSortLetters(letter);
                    s.setId(System.currentTimeMillis() + "");
                    sections.add(s);
                }

                // Notified once, after sections has been fully rebuilt.
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
