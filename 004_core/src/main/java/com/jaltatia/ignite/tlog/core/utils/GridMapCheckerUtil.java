/*
 * Validates a Grid's And and Or filter maps before the fields listed in integerList are used as
 * numbers. It stops at the first bad value and returns false, and it normalizes empty strings to
 * null along the way.
 */
package com.jaltatia.ignite.tlog.core.utils;

import com.jaltatia.ignite.jeelib.domain.Grid;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class GridMapCheckerUtil {
	public static final String[] integerList = { "srcPort", "dstPort", "upflow", "downflow", "startTime", "endTime" };

	public static boolean checkInteger(Grid grid) {
		Map<String, Object> filterAnd = grid.getFilterAnd();
		Map<String, Object> filterOr = grid.getFilterOr();

		// Empty strings are replaced with null in the caller's maps. The And and the Or value of
		// each key are checked apart.
		for (String s : integerList) {
			Object objectFilterAnd = filterAnd.get(s);
			Object objectFilterOr = filterOr.get(s);

			if (objectFilterAnd instanceof String && StringUtils.isEmpty((String) objectFilterAnd)) {
				filterAnd.put(s, null);
			} else if (!Objects.isNull(objectFilterAnd) && !NumberUtils.isDigits(String.valueOf(objectFilterAnd))) {
				return false;
			}
			if (objectFilterOr instanceof String && StringUtils.isEmpty((String) objectFilterOr)) {
				filterOr.put(s, null);
			} else if (!Objects.isNull(objectFilterOr) && !NumberUtils.isDigits(String.valueOf(objectFilterOr))){
				return false;
			}
		}
		return true;
	}
}
