package com.example.duang_duang.test.utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * 当前业务时间 yyyyMMddHHmmss
     */
    public static String getBizTime() {
        // Gives 14 digits in the device's default time zone. Locale.CHINA fixes how the digits are
        // formatted.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * 16位随机数
     */
    public static String getRandom16Number() {
        // Each position is an independent digit from 0 to 9, and leading zeros are kept, so the
        // string always has exactly 16 characters.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
