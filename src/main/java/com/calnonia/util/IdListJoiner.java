/*
 * Joins the ids above zero from a list of BaseBean items into a comma-separated string and logs
 * it. For example, ids 5, 0 and 9 give "5,9", and an empty list gives "".
 */
package com.calnonia.util;

import com.calnonia.core.model.BaseBean;

import java.util.List;

/**
 * 将 id 大于 0 的元素以逗号连接为字符串
 */
public class IdListJoiner<T> {
	
	private static final String tag="g1";

    public static <T> String joinIds(List<T> list) {
        String existIds = "";
        for (int i = 0; i < list.size(); i++) {
        	BaseBean msg = (BaseBean) list.get(i);
            if (msg.getId() > 0) {
                existIds = existIds + (existIds.isEmpty() ? "" : ",") + msg.getId();
            }
        }
        com.calnonia.util.ToastUtil.e(tag,"existIds:"+existIds);
        return existIds;
    }

    public static <T> String join(List<T> list) {
        return joinIds(list);
    }
}
