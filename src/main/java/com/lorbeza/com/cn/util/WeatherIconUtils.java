/*
 * Maps a weather description to a drawable by testing prefixes in a fixed order and taking the
 * first match. A compound text such as 小雨转晴 therefore gets the icon of its leading part.
 */
package com.lorbeza.com.cn.util;

import com.lorbeza.com.cn.R;

public class WeatherIconUtils {
	/**
	  * 根据weather获取icon
	  * @param weather
	  * @return
	  */
	 public static int getWeatherIcon(String weather) {
		 int weatherIcon=0;

		 // A null weather throws NullPointerException at the first test.
		 if ( weather.startsWith("冰雹")) {
			 weatherIcon = R.drawable.ic_weather_bingbao;
		 }
		 else if (weather.startsWith("大雪")) {
			 weatherIcon = R.drawable.ic_weather_daxue;
		 }
		 else if (weather.startsWith("大雨")) {
			 weatherIcon = R.drawable.ic_weather_dayu;
		 }
		 else if (weather.startsWith("多云")) {
			 weatherIcon = R.drawable.ic_weather_duoyun;
		 }
		 else if (weather.startsWith("雷电")) {
			 weatherIcon = R.drawable.ic_weather_leidian;
		 }
		 else if (weather.startsWith("雷阵雨")) {
			 weatherIcon = R.drawable.ic_weather_leizhenyu;
		 }
		 else if (weather.startsWith("霾")) {
			 weatherIcon = R.drawable.ic_weather_mai;
		 }
		 else if (weather.startsWith("晴")) {
			 weatherIcon = R.drawable.ic_weather_qingtian;
		 }
		 else if (weather.startsWith("沙尘暴")) {
			 weatherIcon = R.drawable.ic_weather_shachenbao;
		 }
		 else if (weather.startsWith("雾")) {
			 weatherIcon = R.drawable.ic_weather_wu;
		 }
		 else if (weather.startsWith("小雪")) {
			 weatherIcon = R.drawable.ic_weather_xiaoxue;
		 }
		 else if (weather.startsWith("小雨")) {
			 weatherIcon = R.drawable.ic_weather_xiaoyu;
		 }
		 else if (weather.startsWith("扬沙")) {
			 weatherIcon = R.drawable.ic_weather_yangsha;
		 }
		 else if (weather.startsWith("阴")) {
			 weatherIcon = R.drawable.ic_weather_yintian;
		 }
		 else if (weather.startsWith("雨夹雪")) {
			 // 雨夹雪 must be tested before the bare 雨 prefix below, which would otherwise catch it
			 // and give it the ic_weather_yu icon.
			 weatherIcon = R.drawable.ic_weather_yujiaxue;
		 }
		 else if (weather.startsWith("阵雪")) {
			 weatherIcon = R.drawable.ic_weather_zhenxue;
		 }
		 else if (weather.startsWith("阵雨")) {
			 weatherIcon = R.drawable.ic_weather_zhenyu;
		 }
		 else if (weather.startsWith("中雪")) {
			 weatherIcon = R.drawable.ic_weather_zhongxue;
		 }
		 else if (weather.startsWith("中雨")) {
			 weatherIcon = R.drawable.ic_weather_zhongyu;
		 }
		 else if (weather.startsWith("雨")) {
			 // The single-character 雨 and 雪 come last, as catch-alls for texts starting with them
			 // that no longer prefix matched.
			 weatherIcon = R.drawable.ic_weather_yu;
		 }
		 else if (weather.startsWith("雪")) {
			 weatherIcon = R.drawable.ic_weather_xue;
		 }
		 else {
			 // Anything unmatched, the empty string included, gets the unknown icon.
			 weatherIcon = R.drawable.ic_weather_unknown;	 
		 }
		return weatherIcon;
	}
	
}
