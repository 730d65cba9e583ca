/*
 * Matches a keyword against display text and returns the matched span so callers can highlight it;
 * Latin letters in the keyword can stand for Chinese characters in the text through their toneless
 * lowercase pinyin. searchChinese walks the text one character at a time and keeps a count of
 * keyword characters consumed so far. The three has* helpers decide how far a Chinese character's
 * first pinyin reading advances that count. The keyword, the source-flag fields and the message
 * constants are shared state that subclasses set and use for their own delayed or threaded
 * searches.
 */
package com.cynonex.chat.search;

import android.text.TextUtils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public abstract class BaseSearchComponent {

    public static final String TAG = BaseSearchComponent.class.getSimpleName();

    /**
     * Covers the basic CJK ideograph block; each test is on a single character, so a match means
     * that one character is Chinese.
     */
    public static final String chineseReg = "[\\u4e00-\\u9fa5]";
    public static final Pattern chinesePattern = Pattern.compile(chineseReg);

    /**
     * Handler message code for a pending delayed search; DELAYED_MILLIS is how long a subclass
     * waits before running it.
     */
    protected static final int SEARCH = 0x2712;
    protected static final long DELAYED_MILLIS = 500;

    /**
     * Latest search request as set by a subclass; a pending search reads these values when it
     * runs.
     */
    protected String keyword = "";
    protected boolean hasLdap = false;
    protected boolean hasPhone = false;
    protected boolean hasSession = false;

    /**
     * searchChinese reads this inherited field, so its lowercase, toneless setting decides which
     * pinyin strings are compared with the keyword.
     */
    public HanyuPinyinOutputFormat outputFormat;

    public BaseSearchComponent(){
        // 初始化拼音格式化输出对象
        outputFormat = new HanyuPinyinOutputFormat();
        // 没有拼音声调
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // 小写字母
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
    }

    /** 返回， [begin, end) */
    public int[] searchChinese(String source, String keyword) throws BadHanyuPinyinOutputFormatCombination {
        // Returns {begin, end} of the first full match, with end exclusive, or {0, 0} when the
        // keyword is not fully consumed. Example: source "张三", keyword "zhangs". At 张 the rest
        // "zhangs" starts with the reading "zhang", so mc becomes 5 and the span is [0,1). At 三
        // the rest "s" is a prefix of "san", so mc becomes 6 and the loop stops with [0,2).
        String sr = source.toLowerCase();
        String ky = keyword.toLowerCase();
        // 转换字符串为字符数组
        char[] ds = sr.toCharArray();
        char[] ks = ky.toCharArray();
        int mc = 0; // 匹配字符数量
        int begin = 0; // 关键字在原文中的起始位置
        int end = 0; // 关键字在原文中的结束位置
        int index = -1;
        for (char c : ds) {
            index ++;
            // Spaces (code 32) are never compared with the keyword; inside a partial match they
            // still widen the span so the highlight covers them.
            if (c == 32) {
                // 如果是空格，跳过
                if (mc != 0 ){
                    end ++;
                }
                continue;
            }

            // mc is below the keyword length here, because the loop breaks once mc reaches that
            // length and each step adds at most the remaining length.
            char k = ks[mc];
            String dsStr = String.valueOf(c);
            String ksStr = String.valueOf(k);
            // Characters of the same kind are compared exactly. A Latin keyword character against
            // a Chinese source character goes through pinyin. A Chinese keyword character against
            // a non-Chinese source character resets the match.
            boolean isCK = chinesePattern.matcher(ksStr).matches();
            boolean isCD = chinesePattern.matcher(dsStr).matches();
            if ((isCD && isCK) // 两个都是汉字
                    || (!isCD && !isCK) // 两个都不是汉字
            ){
                // 比较两个元素是否相等
                if (dsStr.equals(ksStr)){
                    // 如果相等，匹配数量+1
                    mc ++;
                    if (mc == 1){
                        // The match begins at the current character's position.
                        end = begin = index;
                    }
                    end ++;
                }else {
                    // A mismatch drops the partial match before the current character is tried as
                    // a new start.
                    mc = 0;
                    end = 0;
                    // Retry the current character as the first keyword character.
                    if (dsStr.equals(String.valueOf(ks[0]))){
                        mc = 1;
                        end = begin = index;
                        end ++;
                    }
                }
            }else if (!isCK){
                // keyword 不存在汉字，转拼音比较
                String[] strings = PinyinHelper.toHanyuPinyinStringArray(c, outputFormat);
                // 匹配关键字作为名字全拼
                String fcKeyword = hasContainKeyword(strings, ky, mc);
                // 匹配名字全拼作为关键字
                String fcName = hasContainName(strings, ky, mc);
                boolean isHKeyword = fcName.length() > 0; // 关键字中包含字作为单字
                boolean isHName = fcKeyword.length() > 0; // 字中包含关键字作为拼音全拼
                // If the whole rest of the keyword fits at the start of the reading, the match is
                // finished. Otherwise, if a whole reading sits at the start of the rest, that many
                // letters are consumed. Otherwise a matching initial consumes one letter. Example:
                // rest "zs" against 张 fails the first two tests and matches the initial z.
                if (isHName){
                    // 字中包含关键字，匹配数量增加关键字剩余长度
                    if (mc == 0){
                        end = begin = index;
                    }
                    mc += fcKeyword.length();
                    end ++;
                }else if (isHKeyword){
                    // 关键字中包含字全拼，取全拼长度，全名分段增加
                    if (mc == 0){
                        end = begin = index;
                    }
                    mc += fcName.length();
                    end ++;
                }else {
                    // 匹配首字母
                    boolean first = hasFirstLetter(strings, ky, mc);
                    if (first){
                        if (mc == 0){
                            end = begin = index;
                        }
                        mc ++;
                        end ++;
                    }else {
                        // 不包含
                        mc = 0;
                        // Unlike the exact-comparison branch, a failed pinyin step does not retry
                        // the current character as a new start.
                        end = 0;
                    }
                }
            }else {
                mc = 0;
                end = 0;
            }
            // Stops at the first full match, so later occurrences are not reported.
            if (mc == keyword.length()){
                break;
            }
        }

        // A partial match still open at the end of the text counts as no match.
        if (mc < keyword.length()){
            begin = 0;
            end = 0;
        }
        if (begin < 0){
            begin = 0;
        }
        // Keeps the reported span inside the source text.
        if (end > source.length()){
            end = source.length();
        }
        int[] range = new int[]{begin, end};
        return range;
    }

    /**
     * keyword 当前位置的字母与字的拼音首字母相同
     * */
    public boolean hasFirstLetter(String[] strings, String keyword, int pos){
        if (strings == null){
            return false;
        }
        if (pos < keyword.length()){
            // The single keyword character at pos.
            String k = keyword.substring(pos, Math.min(pos + 1, keyword.length()));
            if (strings.length > 0){
                // Only the first reading of a character is compared, here and in the two helpers
                // below.
                return strings[0].substring(0, 1).equals(k);
            }
        }
        return false;
    }

    /**
     * keyword 包含字全拼，全拼长度，全名分段增加
     * */
    public String hasContainName(String[] strings, String keyword, int pos){
        if (strings == null){
            return "";
        }
        if (pos < keyword.length()){
            String k = keyword.substring(pos);
            if (strings.length > 0){
                String str = strings[0];
                // contains together with indexOf == 0 means the rest of the keyword starts with
                // the reading. For example, rest "zhangs" with reading "zhang" returns "zhang",
                // and the caller adds its length to the match count.
                if (k.contains(str) && k.indexOf(str) == 0){
                    return str;
                }
            }
        }
        return "";
    }

    /**
     * 字的拼音全拼以 keyword 剩余部分开头
     * */
    public String hasContainKeyword(String[] strings, String keyword, int pos){
        if (strings == null){
            return "";
        }
        if (pos < keyword.length()){
            String k = keyword.substring(pos);
            if (strings.length > 0){
                String str = strings[0];
                // Returns the rest of the keyword when the reading starts with it. For example,
                // rest "s" with reading "san" returns "s", which completes the match.
                if (str.contains(k) && str.indexOf(k) == 0){
                    return k;
                }
            }
        }
        return "";
    }

    public String toLowerCase(String str){
        // Null or empty input gives "" rather than null.
        if (TextUtils.isEmpty(str)){
            str = "";
        }else {
            str = str.toLowerCase();
        }
        return str;
    }
}
