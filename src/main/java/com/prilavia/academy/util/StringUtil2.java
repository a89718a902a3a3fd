/*
 * Static helpers for strings, money and text metrics, plus a JSON cache of the user's details. The
 * money formatters share centsToYuan, which parses text cents into a BigDecimal and falls back to
 * zero; they differ only in how many decimals they print. The arithmetic helpers convert doubles
 * through BigDecimal.valueOf. cacheUserDetail and loadCachedUserDetail work as a pair over the
 * same DBDao table keyed by user id.
 */
package com.prilavia.academy.util;

import android.content.Context;
import android.graphics.Paint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.prilavia.academy.bean.DBUserJsonInfo;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.db.DBDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Text and money helpers. Amounts from the server are in cents (fen) given as text; the format
 * helpers show them in yuan. Arithmetic goes through BigDecimal so 0.1 * 3 is 0.3.
 */
public class StringUtil2 {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when every character is a CJK ideograph (and there is at least one).
     */
    public static boolean isChinese(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Checks one char at a time, so characters outside the basic ideograph block, such as
            // extension ideographs, Chinese punctuation or digits, make it false: "中文" is true,
            // "中文1" false.
            if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return false;
            }
        }
        return true;
    }

    /**
     * "13812345678" becomes "138****5678"; other lengths are returned unchanged.
     */
    public static String maskPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // substring(7) keeps the last four digits, indexes 7 to 10.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Cents to yuan with at most two decimals: "1990" gives "19.9", "2000" gives "20"; empty or
     * not a number gives "0".
     */
    public static String formatPercent(String cents) {
        // Goes through double and DecimalFormat, which prints the default locale's decimal
        // separator.
        return formatDecimal(centsToYuan(cents).doubleValue());
    }

    /**
     * Cents to yuan with exactly two decimals: "1990" gives "19.90"; empty or not a number gives
     * "0.00".
     */
    public static String formatRatio(String cents) {
        // Cents given with a fraction round half up: "12.345" is 0.12345 yuan and prints "0.12".
        return centsToYuan(cents).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * At most two decimals, no trailing zeros: 3.0 gives "3", 2.456 gives "2.46".
     */
    public static String formatDecimal(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * A price ratio as a discount in tenths ("折"): 0.8 gives "8", 0.85 gives "8.5".
     */
    public static String formatOneDecimal(float ratio) {
        // Float.toString keeps the short decimal form, so 0.85f becomes 0.85 rather than its
        // binary value; times ten is 8.50, printed "8.5".
        return new DecimalFormat("0.#").format(new BigDecimal(Float.toString(ratio)).multiply(BigDecimal.TEN));
    }

    public static double add2(double a, double b) {
        // valueOf goes through Double.toString, so add2(0.1, 0.2) is 0.3, where plain double
        // addition gives 0.30000000000000004.
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double multiply2(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /**
     * a / b to ten decimals; 0 when b is 0.
     */
    public static double divide(double a, double b) {
        if (b == 0) {
            return 0;
        }
        // A fixed scale avoids the exception BigDecimal throws on endless quotients: 1 / 3 gives
        // 0.3333333333.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 10, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Width of the text in whole pixels (rounded up).
     */
    public static int measureTextWidth(String text, Paint paint) {
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * Height of a line of text (ascent plus descent) in whole pixels.
     */
    public static int getFontHeightInt(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative (above the baseline), so descent minus ascent adds the two distances.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Distance from the top of a line to its baseline in whole pixels.
     */
    public static int getFontAscent(Paint paint) {
        return (int) Math.ceil(-paint.getFontMetrics().ascent);
    }

    /**
     * Keeps the user's details (as JSON, in the DBUserJsonInfo table under the user id) so
     * loadCachedUserDetail can restore them after a restart. Only field-backed properties are
     * written (isDefaultHead() throws without a headPicID).
     */
    public static void cacheUserDetail(UserDetailInfo user, Context context) {
        if (user == null || isEmpty(user.getUserID())) {
            return;
        }
        DBDao<DBUserJsonInfo, String> dao = DBDao.getDBDao(context, DBUserJsonInfo.class);
        if (dao != null) {
            // createOrUpdate replaces an earlier row for the same user id, so only the latest
            // details are kept.
            dao.createOrUpdate(new DBUserJsonInfo(user.getUserID(), JSON.toJSONString(user, SerializerFeature.IgnoreNonFieldGetter)));
        }
    }

    /**
     * The details cacheUserDetail kept for this user, or null.
     */
    public static UserDetailInfo loadCachedUserDetail(String userId, Context context) {
        DBDao<DBUserJsonInfo, String> dao = DBDao.getDBDao(context, DBUserJsonInfo.class);
        if (dao == null || isEmpty(userId)) {
            return null;
        }
        DBUserJsonInfo info = dao.queryForId(userId);
        if (info == null || isEmpty(info.getJson())) {
            return null;
        }
        return JSON.parseObject(info.getJson(), UserDetailInfo.class);
    }

    private static BigDecimal centsToYuan(String cents) {
        try {
            // Null input throws inside the try and falls into the catch, like text that is not a
            // number; dividing by 100 always terminates, so the exact divide cannot throw.
            return new BigDecimal(cents.trim()).divide(BigDecimal.valueOf(100));
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
