package com.lorbeza.com.cn.util;

import com.lorbeza.com.cn.entity.PlantModelData;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PlantModelComparator implements Comparator<PlantModelData> {

	@Override
	public int compare(PlantModelData o1, PlantModelData o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		if (other1 || other2) {
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return l1.compareTo(l2);
	}
}
