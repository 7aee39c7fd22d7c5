/*
 * Static string, JSON, date and byte helpers with no shared state. The display-width helpers count
 * an ASCII character as one and any other character as two. trim(String, int) and length build on
 * isLetter, while substring cuts by GBK bytes instead. javaEncode is a chain of literal replaceEx
 * calls, and NumToSring spells each digit through getStringForNum. The remaining methods wrap
 * Gson, JSONObject, SimpleDateFormat and Calendar, or build byte combinations and concatenations.
 */
package com.example.baoguangtiyu.util;

import com.example.baoguangtiyu.model.SportVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该类用于扩展String的方法
 */
public class StringUtil {

    /*
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str) {
        // Besides null and "", the literal texts "null" and "[]" also count as empty, which is how
        // jsonToMap and jsonToSportVo treat an empty JSON array.
        return (str == null || str.length() == 0 || "null".equals(str)
                || "".equals(str) || "[]".equals(str));
    }

    /*
     * 判断字符串是否非空
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Returns the longest prefix whose width fits in length. For "ab中文" with length 4, a and b
     * take 2, 中 brings it to 4, and 文 would make 6, so the result is "ab中".
     */
    public static String trim(String s, int length) {
        if (s == null || "".equals(s) || length < 1)
            return "";
        char[] chars = s.toCharArray();
        length = getCharsLength(chars, length);
        return new String(chars, 0, length);
    }

    /**
     * 非ASCII字符按2位计算，返回总长度不超过length的字符个数
     */
    private static int getCharsLength(char[] chars, int length) {
        int len = 0;
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            int j = getSpecialCharLength(chars[i]);
            // A character is taken only if len + j stays within length. The loop stops at the
            // first character that does not fit, so a narrower character after it is never added.
            if (len > (length - j)) {
                break;
            } else {
                len += j;
                count++;
            }
        }
        return count;
    }

    private static int getSpecialCharLength(char ch) {
        if (isLetter(ch)) {
            return 1;
        } else {
            return 2;
        }
    }

    private static boolean isLetter(char ch) {
        int k = 0x80;
        // Integer division by 0x80 is zero only for code points below 128, so only ASCII counts as
        // one unit.
        return ch / k == 0;
    }

    /**
     * 返回字符串长度 :如果str是由汉字构成的,则一个汉字当作2位长来计算;如果str是由非汉字构成,则直接返回str的length
     */
    public static int length(String str) {
        // Width, not character count: "a中" gives 3.
        int length = 0;
        if (str == null)
            return 0;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            length++;
            if (isLetter(chars[i]) == false) {
                length++;
            }
        }
        return length;
    }

    /**
     * 截取指定长度的中英文字符串
     *
     * @param source    字符串
     * @param subLength 截取长度
     * @param tail      截取后追加的结尾，如：...
     * @return
     */
    public static String substring(String source, int subLength, String tail) {
        // subLength counts GBK bytes, and tail is appended whenever a non-empty result is
        // returned.
        if (source == null || source.equals("") || subLength < 1) {
            return "";
        }
        byte[] strBytes = new byte[subLength];
        // Uses the display width as the byte estimate; if the cut would reach past it, the whole
        // source is returned with tail. A subLength equal to the width still goes through the byte
        // cut.
        if (subLength > length(source))
            return source + tail;
        try {
            System.arraycopy(source.getBytes("GBK"), 0, strBytes, 0, subLength);
            int count = 0;
            for (int i = 0; i < subLength; i++) {
                int value = strBytes[i];
                // Bytes with the high bit set read as negative. An odd count of them is taken to
                // mean the cut ends inside a double-byte character.
                if (value < 0) {
                    count++;
                }
            }
            if (count % 2 != 0) {
                // With only one byte there is nothing to drop, so the cut widens to two bytes to
                // keep the character whole; otherwise the last byte is dropped.
                if (subLength == 1) {
                    strBytes = Arrays.copyOf(source.getBytes("GBK"), ++subLength);
                } else {
                    subLength--;
                }
            }
            return new String(strBytes, 0, subLength, "GBK") + tail;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * 替换字符串
     */
    public static String replaceEx(String source, String substr,
                                   String replace) {
        // Replaces every occurrence literally, with no regex, scanning left to right without
        // overlap: replaceEx("aaa", "aa", "b") gives "ba". An empty or overlong substr, or a null
        // replace, returns source unchanged.
        if (source == null)
            return null;
        if (substr == null || substr.equals("")
                || substr.length() > source.length() || replace == null)
            return source;
        StringBuilder sb = new StringBuilder();
        while (true) {
            int index = source.indexOf(substr);
            if (index < 0) {
                sb.append(source);
                break;
            }
            sb.append(source.substring(0, index));
            sb.append(replace);
            // Each pass drops at least one character of source, because substr is non-empty, so
            // the loop ends.
            source = source.substring(index + substr.length());
        }
        return sb.toString();
    }

    /**
     * 对原字符串转义
     *
     * @param str
     * @return
     */
    public static String javaEncode(String str) {
        if (str == null || str.length() == 0)
            return str;
        // Backslashes are doubled first so the escapes added later are not doubled again. CRLF is
        // folded to LF before lone CR is handled, so "a\r\nb" becomes a, \n, b with one escape.
        String temp = replaceEx(str, "\\", "\\\\");
        temp = replaceEx(temp, "\r\n", "\n");
        temp = replaceEx(temp, "\r", "\\r");
        temp = replaceEx(temp, "\t", "\\t");
        temp = replaceEx(temp, "\n", "\\n");
        temp = replaceEx(temp, "\"", "\\\"");
        temp = replaceEx(temp, "'", "\\'");
        return temp;
    }

    public static String trim(String str) {
        return trim(str, false);
    }

    public static String trim(String str, boolean isNullToEmpty) {
        // Without the flag, null stays null; with it, null becomes "". Non-null input is passed
        // through String.trim.
        return isNullToEmpty ? str != null ? str.trim() : "" : str != null ? str.trim() : null;
    }

    public static String trimEnd(String str) {
        // Drops exactly one final character, as in "a,b," to "a,b"; "null" and "[]" are left as
        // they are because isNotEmpty rejects them.
        if (isNotEmpty(str)) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * 生成字符串转日期的 str_to_date 语句
     *
     * @param datestr   源字符串
     * @param formatStr 格式
     * @return
     */
    public static String toDate(String datestr, String formatStr) {
        StringBuffer str = new StringBuffer();
        // Pastes both arguments between single quotes as they are, producing text of the form
        // str_to_date('X','Y').
        str.append("str_to_date('").append(datestr).append("','").append(formatStr).append("')");
        return str.toString();
    }

    /**
     * 阿拉伯数字转换成文字
     *
     * @param num
     * @return
     */
    public static String NumToSring(String num) {
        // 小数点后包含两位
        String[] nums = num.split("\\.");
        // Needs a '.' with at least one digit after it; without one, nums[1] or its substring
        // below throws.
        String numstr = nums[0];
        String ret = "";
        String[] numarr = numstr.split("");
        if (numarr.length > 0) {
            int arrlength = numarr.length;
            int length = arrlength - 1;
            // Walks from the units digit back to the first, prefixing each digit with the unit for
            // its distance from the end. Zeros are spelled out, not merged. "105.20" gives 伍圆,
            // then 零拾伍圆, then 壹佰零拾伍圆, and with the decimals it becomes 壹佰零拾伍圆贰角零分. Digits 13 or
            // more places left of the units digit match no branch and are dropped.
            for (int i = length; i >= 0; i--) {
                // The length check skips any empty element split("") may give.
                if (numarr[i].length() > 0) {
                    String numChar = getStringForNum(numarr[i]);
                    int isJW = i % 3;
                    int qjW = i / 3;
                    if (i == length) {
                        if ("0".equals(numarr[i])) {
                            ret = "圆";
                        } else {
                            ret = numChar + "圆";
                        }
                    }
                    if (i == arrlength - 2) {
                        ret = numChar + "拾" + ret;
                    }
                    if (i == arrlength - 3) {
                        ret = numChar + "佰" + ret;
                    }
                    if (i == arrlength - 4) {
                        ret = numChar + "仟" + ret;
                    }
                    if (i == arrlength - 5) {
                        ret = numChar + "万" + ret;
                    }
                    if (i == arrlength - 6) {
                        ret = numChar + "拾" + ret;
                    }
                    if (i == arrlength - 7) {
                        ret = numChar + "佰" + ret;
                    }
                    if (i == arrlength - 8) {
                        ret = numChar + "仟" + ret;
                    }
                    if (i == arrlength - 9) {
                        ret = numChar + "亿" + ret;
                    }
                    if (i == arrlength - 10) {
                        ret = numChar + "拾" + ret;
                    }
                    if (i == arrlength - 11) {
                        ret = numChar + "佰" + ret;
                    }
                    if (i == arrlength - 12) {
                        ret = numChar + "仟" + ret;
                    }
                    if (i == arrlength - 13) {
                        ret = numChar + "万" + ret;
                    }
                }

            }
        } else {
            ret = ret + "零圆";
        }

        // 第一位小数
        String liao = getStringForNum(nums[1].substring(0, 1));
        ret = ret + liao;
        ret = ret + "角";

        // Uses everything after the first decimal digit. One decimal digit gives "" and more than
        // two give a multi-character string, and getStringForNum turns both into 零.
        String fen = getStringForNum(nums[1].substring(1));
        ret = ret + fen;
        ret = ret + "分";
        return ret;
    }

    public static String getStringForNum(String num) {
        // Any input other than a single digit 0 to 9, including null, falls through to 零.
        String ret = "零";
        if ("0".equals(num)) {
            ret = "零";
        } else if ("1".equals(num)) {
            ret = "壹";
        } else if ("2".equals(num)) {
            ret = "贰";
        } else if ("3".equals(num)) {
            ret = "叁";
        } else if ("4".equals(num)) {
            ret = "肆";
        } else if ("5".equals(num)) {
            ret = "伍";
        } else if ("6".equals(num)) {
            ret = "陆";
        } else if ("7".equals(num)) {
            ret = "柒";
        } else if ("8".equals(num)) {
            ret = "捌";
        } else if ("9".equals(num)) {
            ret = "玖";
        }

        return ret;
    }

    public static String getSex(String key) {
        String retStr = "";
        // A switch on a String throws NullPointerException when key is null; any value other than
        // "0" or "1" gives 不详.
        switch (key) {
            case "0" :
                retStr = "女";
                break;
            case "1" :
                retStr = "男";
                break;
            default:
                retStr = "不详";
                break;
        }

        return retStr;
    }

    public static String floor(double num) {
        // Rounds toward negative infinity, so -1.5 gives "-2". The cast to long gives 0 for NaN
        // and clamps values beyond the long range.
        return (long) Math.floor(num) + "";
    }

    public static <T> String  mapToJson(Map<String, T> param) {

        return new Gson().toJson(param);
    }

    public static JSONObject mapToJsonObj(Map<String, Object> param) {

        return new JSONObject(param);
    }

    public static Map<String, String> jsonToMap(String jsonStr) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        // Empty, "null" or "[]" input returns an empty mutable map instead of parsing.
        if(isNotEmpty(jsonStr)){
            map = gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {}.getType());
        }

        return map;
    }

    public static String mac2Up(String mac) {
        String returnStr = "";
        // Colons are stripped and then put back after every two characters before uppercasing, so
        // "a1b2c3" and "a1:b2:c3" both give "A1:B2:C3". An odd length leaves a single character in
        // the last group.
        mac = mac.replaceAll(":", "");
        for (int i = 0; i < mac.length(); i++) {
            char c = mac.charAt(i);
            if(i%2 == 0 && i != 0){
                returnStr += ":";
            }
            returnStr += c ;
        }
        returnStr = returnStr.toUpperCase();

        return returnStr;
    }

    public static SportVo jsonToSportVo(String jsonStr) {
        Gson gson = new Gson();
        SportVo retObj = new SportVo();
        // Empty input gives a freshly constructed SportVo, not null.
        if(isNotEmpty(jsonStr)){
            retObj = gson.fromJson(jsonStr, SportVo.class);
        }
        return retObj;
    }
    public static String stringToDateHH(String dateString) {
        // The string must be epoch milliseconds, or parseLong throws NumberFormatException. The
        // hour 00 to 23 is taken in the device's default time zone.
        long time = Long.parseLong(dateString);
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return sdf.format(date);
    }
    public static String stringToDate(String dateString) {
        // Same millisecond input rule as stringToDateHH, formatted with date and time in the
        // default time zone.
        long time = Long.parseLong(dateString);
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 按key排序后拼接为 key=value&key=value 的形式,每个key取排序后的第一个值
     *
     * @param paramMap
     * @return
     */
    private static String sort(Map<String, String[]> paramMap) {
        if (paramMap == null || paramMap.size() < 1) {
            return "";
        }
        // Keys are sorted first, so the map's own order does not matter: {b=[2,1], a=[x]} gives
        // "a=x&b=1".
        List<String> list = new ArrayList<String>(paramMap.keySet());
        Collections.sort(list);
        int size = list.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String key = list.get(i);
            String[] value = paramMap.get(key);
            // Sorts the caller's array in place and takes its smallest value; an empty array makes
            // value[0] throw.
            Arrays.sort(value);
            if (i == (size - 1)) {
                sb.append(key).append("=").append(value[0]);
            } else {
                sb.append(key).append("=").append(value[0]).append("&");
            }
        }
        return sb.toString();
    }

    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes weekDays directly.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }

    /**
     * Depth-first enumeration of every needDataSize-byte combination of data from currentIndex on,
     * kept in index order and added to retList as copies. tmpList works as a stack and is back to
     * its starting contents on return. With data [1,2,3], size 2, an empty tmpList and index 0, it
     * gives [1,2], [1,3], [2,3].
     */
    public static List<List<Byte>> sortCompareData(List<Byte> tmpList, int currentIndex, int needDataSize, byte[] data, List<List<Byte>> retList) {
        for (int i = currentIndex; i < data.length; i++) {
            tmpList.add(data[i]);
            if (tmpList.size() == needDataSize) {
                ArrayList<Byte> copyList = new ArrayList(tmpList);
                retList.add(copyList);
                // The continue skips the removal at the end of the loop, so each added byte is
                // removed exactly once on either path.
                tmpList.remove(tmpList.size() - 1);
                continue;
            } else {
                sortCompareData(tmpList, i + 1, needDataSize, data, retList);
            }

            tmpList.remove(tmpList.size() - 1);
        }

        return retList;
    }

    public static <T> byte[] concat(byte[] first, byte[] second) {
        // The result holds first and then second, so [1,2] with [3] gives [1,2,3]. The inputs are
        // not changed.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static void main(String[] args) {

        System.out.println("===============" + 4034);
    }

}
