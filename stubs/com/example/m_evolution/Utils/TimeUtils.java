package com.example.m_evolution.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 替身：代替另一个项目（m_evolution）的 TimeUtils，那个项目的代码不在这里。
 * musicFragment 用它按格式显示日期。
 */
public class TimeUtils {

    public static String dateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
