/*
 * Shows a device's monitor history as two line charts, humidity and temperature, and marks the
 * days that have command records on a calendar. onCreate reads the deviceId extra, and initViews
 * finds the views, styles both charts, sets up the calendar and starts two requests.
 * loadMonitorData fills humidityList and temperatureList from one response, then installs the
 * x-axis label formatters and the chart data. loadCommandDates marks days as selected for the
 * current month, and again for each month the user pages to. The x-axis formatters look up records
 * by entry x value, so they rely on entries being numbered from 1 in list order.
 */
package com.lorbeza.com.cn.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.CommandListRequestBody;
import com.lorbeza.com.cn.entity.MornitorListRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceCommandEntity;
import com.lorbeza.com.cn.entity.TDeviceMonitor;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.view.MyMarkerView;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.calendar.ActivityDayDecorator;
import com.lorbeza.com.cn.view.calendar.DisabledDayDecorator;
import com.lorbeza.com.cn.view.calendar.SelectedDayDecorator;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;

public class StatisticsActivity extends BasicActivity implements OnChartValueSelectedListener {
    private LineChart humidityChart, temperatureChart;
    private MaterialCalendarView calendarView;
    /**
     * Both lists receive the same records from one monitor response, and both x-axis formatters
     * index humidityList by entry x minus one.
     */
    private List<TDeviceMonitor> humidityList = new ArrayList<>();
    private List<TDeviceMonitor> temperatureList = new ArrayList<>();
    /**
     * Replaced in onCreate by the "deviceId" extra, which is null when the intent lacks it; the
     * value is sent as-is in both requests.
     */
    private String deviceId = "";
    /**
     * Created with the activity and registered on the calendar in setupCalendar together with two
     * other decorators.
     */
    private final DisabledDayDecorator calendarDecorator = new DisabledDayDecorator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        deviceId = getIntent().getStringExtra("deviceId");

        initViews();
    }

    private void initViews() {
        TitleBar tlTitleBar = findViewById(R.id.title_bar);
        tlTitleBar.setTitle(getResources().getString(R.string.statistics_info));
        tlTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        humidityChart = findViewById(R.id.chart_humi);

        temperatureChart = findViewById(R.id.chart_temp);

        calendarView = findViewById(R.id.calendarView);

        // Styling runs before the requests are issued, so the axis ranges and markers already
        // exist when a response installs data.
        initCharts();

        setupCalendar(calendarView);

        loadMonitorData(this, deviceId);

        // The first command request uses today's date as "yyyy-MM-dd"; requests for later months
        // come from the month-change listener.
        loadCommandDates(this, deviceId, TimeUtils.formatDate(new Date(), "yyyy-MM-dd"));
    }

    private void setupCalendar(MaterialCalendarView calendarView) {
        // Multiple selection lets today and every day with a command record show as selected at
        // the same time.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // CalendarDay.getDate() is a threeten LocalDate, whose toString is the ISO
                // "yyyy-MM-dd" form, matching the format of the first request in initViews.
                loadCommandDates(StatisticsActivity.this, deviceId, date.getDate().toString());
            }
        });
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_ALL);

        final LocalDate today = LocalDate.now();

        // Today is selected first, and command days found later are added to the selection;
        // nothing here clears it, so days from months visited earlier stay selected.
        calendarView.setSelectedDate(today);
        // The range runs from January 1 to December 31 of the current year, so paging stops at the
        // year's bounds.
        LocalDate min = LocalDate.of(today.getYear(), Month.JANUARY, 1);
        LocalDate max = LocalDate.of(today.getYear(), Month.DECEMBER, 31);

        // 日历范围限定为本年
        calendarView.state().edit().setMinimumDate(min).setMaximumDate(max).commit();
        calendarView.addDecorators(new ActivityDayDecorator(StatisticsActivity.this), new SelectedDayDecorator(), calendarDecorator);
    }

    private void initCharts() {
        // The type argument picks the y-axis maximum: 0 gives 100 for humidity and 1 gives 50 for
        // temperature.
        styleChart(humidityChart, 0);
        styleChart(temperatureChart, 1);
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Applies the settings both charts share. Both left axes start at -10, the maximum depends on
     * type, and any type other than 0 or 1 leaves the left-axis maximum unset.
     */
    private void styleChart(LineChart mChart, int type) {
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(Color.WHITE);// 设置背景颜色
        mChart.getAxisRight().setEnabled(false); //设置右侧坐标轴
        mChart.getLegend().setEnabled(false);//设置图例是否显示
        mChart.setDragEnabled(true);// 设置能否拖拽
        mChart.setDragDecelerationFrictionCoef(0.9f);//设置拖拽的减速摩擦系数
        mChart.setHighlightPerDragEnabled(true);//设置是否可以高亮显示
        mChart.setScaleEnabled(true);//设置能否缩放
        mChart.setNoDataText("暂无记录");//表格无数据时显示
        mChart.setPinchZoom(true);//设置X轴和Y轴能否同时缩放
        mChart.setMaxHighlightDistance(300f);
        // Each chart gets its own marker instance, bound to that chart, to show a highlighted
        // value.
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(mChart);
        mChart.setMarker(mv);//点击某个区域的功能
        mChart.getDescription().setEnabled(false);//不显示右下角的描述
        mChart.setDrawBorders(false);
        mChart.setDragEnabled(false);// 设置能否拖拽
        mChart.setTouchEnabled(true);// 设置是否可以触摸
        // The animation starts here, before any data exists; the data arrives later from the
        // network callback.
        mChart.animateXY(2000, 2000);
        XAxis xAxis = mChart.getXAxis(); //获取X轴
        YAxis leftAxis = mChart.getAxisLeft();//获取左侧的Y轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴显示的位置
        // The x axis is fixed to 0..8. Entries start at x = 1, so this range holds up to eight
        // points, and the formatters label x = 0 as "0".
        xAxis.setAxisMinimum(0f);//X坐标轴第一个点的起点位置
        xAxis.setAxisMaximum(8f);
        xAxis.setGranularity(1f);//设置X轴两个点之间的间距

        // -10 is also the fill baseline, because the fill formatters return the left-axis minimum.
        leftAxis.setAxisMinimum(-10f); //左侧Y轴 最小值
        if (type == 0) {
            leftAxis.setAxisMaximum(100f);//左侧Y轴 最大值
        } else if (type == 1) {
            leftAxis.setAxisMaximum(50f);//左侧Y轴 最大值
        }

        mChart.invalidate();
    }

    /**
     * styling single data set
     */
    private void styleHumidityDataSet(LineDataSet dataSet) {
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setCubicIntensity(0.2f);
        dataSet.setDrawFilled(true);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(1.8f); // 折线曲线的粗细
        dataSet.setCircleRadius(4f); // 折线末点的大小
        dataSet.setColor(ContextCompat.getColor(this, R.color.chart_blue)); // 折线颜色
        dataSet.setHighLightColor(Color.rgb(244, 117, 117));
        dataSet.setCircleColor(ContextCompat.getColor(this, R.color.chart_blue));  // 折线末点颜色
        dataSet.setFillColor(ContextCompat.getColor(this, R.color.chart_blue_fill)); // 填充色
        dataSet.setFillAlpha(100);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // intValue truncates toward zero: 45.7 becomes "45%" and -0.5 becomes "0%".
                int tmpValue = new Float(value).intValue();
                return tmpValue + "%";
            }
        });
        dataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider v) {
                // The fill reaches down to the left-axis minimum (-10, set in styleChart), so the
                // area under the line is shaded to the bottom of the chart.
                return humidityChart.getAxisLeft().getAxisMinimum();
            }
        });
    }

    /**
     * styling single data set
     */
    private void styleTemperatureDataSet(LineDataSet dataSet) {
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setCubicIntensity(0.2f);
        dataSet.setDrawFilled(true);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(1.8f); // 折线曲线的粗细
        dataSet.setCircleRadius(4f); // 折线末点的大小
        dataSet.setColor(ContextCompat.getColor(this, R.color.green)); // 折线颜色
        dataSet.setHighLightColor(Color.rgb(244, 117, 117));
        dataSet.setCircleColor(ContextCompat.getColor(this, R.color.green));  // 折线末点颜色
        dataSet.setFillColor(ContextCompat.getColor(this, R.color.chart_green_fill)); // 填充色
        dataSet.setFillAlpha(100);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Values here were already divided by 10 in setTemperatureData, and truncation
                // turns 23.9 into "23℃".
                int tmpValue = new Float(value).intValue();
                return tmpValue + "℃";
            }
        });
        dataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider v) {
                return temperatureChart.getAxisLeft().getAxisMinimum();
            }
        });
    }

    /**
     * 设置湿度数据
     */
    public void setHumidityData(LineChart mChart, List<TDeviceMonitor> list, String label) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TDeviceMonitor data = list.get(i);
            // x starts at 1, so record i maps to x = i + 1, which the x-axis formatter reverses
            // with value - 1. getHumidity must return a numeric string: Float.parseFloat throws
            // NumberFormatException on other text and NullPointerException on null.
            entries.add(new Entry(i + 1, Float.parseFloat(data.getHumidity())));
        }
        //设置数据
        LineDataSet humidityDataSet = new LineDataSet(entries, label);
        styleHumidityDataSet(humidityDataSet);
        LineData humidityLineData = new LineData(humidityDataSet);//折线图
        // After the data is replaced, both the LineData and the chart are notified so the bounds
        // are recalculated for the new entries.
        mChart.setData(humidityLineData);
        humidityLineData.notifyDataChanged();
        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
    }

    /**
     * 设置温度数据
     */
    public void setTemperatureData(LineChart mChart, List<TDeviceMonitor> list, String label) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TDeviceMonitor data = list.get(i);
            // The raw value is divided by 10 before plotting: the string "235" plots as 23.5, and
            // its label reads "23℃".
            entries.add(new Entry(i + 1, Float.parseFloat(data.getTemperature()) / 10));
        }
        //设置数据
        LineDataSet temperatureDataSet = new LineDataSet(entries, label);
        styleTemperatureDataSet(temperatureDataSet);
        LineData temperatureLineData = new LineData(temperatureDataSet);//折线图
        mChart.setData(temperatureLineData); //设置数据源
        temperatureLineData.notifyDataChanged();
        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
    }

    /**
     * Labels each x position with the day and month of the matching record's createTime, read in
     * GMT+08:00.
     */
    private void setHumidityXAxisFormat(XAxis xAxis) {
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String month;
                int tmpValue = (int) value;
                // x at or below 0 gives "0", x from 1 to the list size gives that record's date,
                // and anything larger gives an empty label. A null or unparseable createTime also
                // gives an empty label.
                if (tmpValue <= humidityList.size()){
                    if (tmpValue <= 0) {
                        month = "0";
                    } else {
                        // x = 3 reads the third record, at index 2.
                        TDeviceMonitor tempMonitor = humidityList.get(tmpValue - 1);
                        String dateString = tempMonitor.getCreateTime();
                        if (dateString != null) {
                            try {
                                // The parsed instant is read back in GMT+08:00, so the label shows
                                // that zone's calendar day.
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                                Date date = TimeUtils.parseDate(dateString, "yyyy-MM-dd");
                                calendar.setTime(date);
                                int tmpMonth = calendar.get(Calendar.MONTH);
                                int tmpDay = calendar.get(Calendar.DAY_OF_MONTH);
                                // Calendar.MONTH is zero-based, hence the +1: a createTime on day
                                // 7 of the fifth month gives "7/5".
                                month = tmpDay + "/" + (tmpMonth + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                month = "";
                            }
                        } else {
                            month = "";
                        }
                    }
                } else {
                    month = "";
                }

                return month;
            }
        });
    }

    /**
     * Labels the same way as the humidity formatter and also reads humidityList. loadMonitorData
     * fills humidityList and temperatureList with the same records, so the indexes line up.
     */
    private void setTemperatureXAxisFormat(XAxis xAxis) {
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String month;
                int tmpValue = (int) value;
                if (tmpValue <= humidityList.size()) {
                    if (tmpValue <= 0) {
                        month = "0";
                    } else {
                        TDeviceMonitor tempMonitor = humidityList.get(tmpValue - 1);
                        String dateString = tempMonitor.getCreateTime();
                        if (dateString != null) {
                            try {
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                                Date date = TimeUtils.parseDate(dateString, "yyyy-MM-dd");
                                calendar.setTime(date);
                                int tmpMonth = calendar.get(Calendar.MONTH);
                                int tmpDay = calendar.get(Calendar.DAY_OF_MONTH);
                                month = tmpDay + "/" + (tmpMonth + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                month = "";
                            }
                        } else {
                            month = "";
                        }
                    }
                } else {
                    month = "";
                }

                return month;
            }
        });
    }

    /**
     * 获取设备监测列表
     */
    private void loadMonitorData(final Context context, String deviceId) {
        // The loading dialog is dismissed in both callbacks. A non-200 status leaves the charts
        // without data, showing their no-data text.
        final Dialog dialog = LoadingDialog.create(context);
        dialog.show();

        MornitorListRequestBody mornitorListRequestBody = new MornitorListRequestBody();
        mornitorListRequestBody.deviceId = deviceId;
        ApiClient.listMonitors(context, mornitorListRequestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                dialog.dismiss();
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    // getData() is turned back into JSON and parsed with a TypeToken to get a
                    // typed List<TDeviceMonitor>.
                    List<TDeviceMonitor> tempList = gson.fromJson(gson.toJson(responseObject.getData()), new TypeToken<List<TDeviceMonitor>>(){}.getType());

                    // A null or empty list leaves both charts without data.
                    if (tempList != null && tempList.size() > 0) {
                        // Records are appended, not swapped in. This request is issued once from
                        // initViews, so the lists start empty.
                        humidityList.addAll(tempList);
                        temperatureList.addAll(tempList);

                        // The formatters are installed before the data, so the labels resolve
                        // against the filled lists on the first draw.
                        setHumidityXAxisFormat(humidityChart.getXAxis());
                        setTemperatureXAxisFormat(temperatureChart.getXAxis());

                        setHumidityData(humidityChart, humidityList, "湿度曲线");
                        setTemperatureData(temperatureChart, temperatureList, "温度曲线");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests the command records for the given date string and marks the day of each record as
     * selected on the calendar. Errors and non-200 responses change nothing.
     */
    private void loadCommandDates(final Context context, String deviceId, String date) {
        CommandListRequestBody requestBody = new CommandListRequestBody();
        requestBody.deviceId = deviceId;
        requestBody.date = date;

        ApiClient.listCommands(context, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    List<TDeviceCommandEntity> tempList = gson.fromJson(gson.toJson(responseObject.getData()), new TypeToken<List<TDeviceCommandEntity>>(){}.getType());
                    if (tempList != null && tempList.size() > 0) {
                        for (TDeviceCommandEntity commandEntity : tempList) {
                            // createTime is parsed at minute precision, then cut down to
                            // "yyyy-MM-dd" so LocalDate.parse accepts it. Several commands on one
                            // day just select that day again.
                            Date commandTime = TimeUtils.parseDateMinute(commandEntity.getCreateTime());
                            String createTime = TimeUtils.formatDate(commandTime, "yyyy-MM-dd");
                            LocalDate createDate = LocalDate.parse(createTime);
                            CalendarDay createDay = CalendarDay.from(createDate);
                            // 标记有命令记录的日期
                            calendarView.setDateSelected(createDay, true);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
