/*
 * Finds numeral runs with Patterns.CONVERTIBLE_TEXT and replaces each with the decimal string from
 * toNumber. The text is set first with setText, and convert reads it. toNumber reads a run digit
 * by digit when it has no unit and otherwise adds up place values, with 万 closing a section of ten
 * thousand.
 */
package text;

import java.util.regex.Matcher;

import regex.Patterns;

/**
 * Turns the Chinese numerals of a text into digits, where Patterns.CONVERTIBLE_TEXT finds them:
 * "第十二集" becomes "第12集", "快进一分钟" "快进1分钟", "二零二四" "2024".
 */
public final class TextConverter {
    /**
     * A character's index in this string is its value, so 零 is 0 and 九 is 9.
     */
    private static final String DIGITS = "零一二三四五六七八九";

    public String text;

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The text with every convertible run replaced by its value; "" for a null text.
     */
    public String convert() {
        if (text == null) {
            return "";
        }
        Matcher matcher = Patterns.CONVERTIBLE_TEXT.matcher(text);
        StringBuffer out = new StringBuffer();
        // appendReplacement treats $ and \ as special, but toNumber only returns digits, so the
        // value is inserted as it is.
        while (matcher.find()) {
            matcher.appendReplacement(out, toNumber(matcher.group()));
        }
        // appendTail copies the text after the last match; with no match it copies the whole text
        // unchanged.
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * The value of one run of numerals. A run without units is read digit by digit ("二零二四");
     * otherwise units multiply the digit before them ("三万五千" = 35000, "十五" = 15).
     */
    public static String toNumber(String run) {
        boolean hasUnit = false;
        for (int i = 0; i < run.length(); i++) {
            if ("十百千万".indexOf(run.charAt(i)) >= 0) {
                hasUnit = true;
                break;
            }
        }
        if (!hasUnit) {
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < run.length(); i++) {
                digits.append(digitOf(run.charAt(i)));
            }
            return digits.toString();
        }
        // total holds the completed 万 sections, section the hundreds and thousands below 万, and
        // number the last digit that no unit has taken yet.
        long total = 0;
        long section = 0;
        long number = 0;
        for (int i = 0; i < run.length(); i++) {
            char c = run.charAt(i);
            switch (c) {
                case '十':
                case '百':
                case '千':
                    int unit = c == '十' ? 10 : c == '百' ? 100 : 1000;
                    // A leading "十" stands for "一十".
                    if (number == 0 && unit == 10) {
                        number = 1;
                    }
                    // Example "一百零五": 一 sets number 1, 百 makes section 100, 零 and 五 set number to
                    // 0 and then 5, and the result is 105.
                    section += number * unit;
                    number = 0;
                    break;
                case '万':
                    // Example "三万五千": 三 sets number 3, 万 makes total 30000, 五 and 千 make section
                    // 5000, and the result is 35000.
                    total += (section + number) * 10000;
                    section = 0;
                    number = 0;
                    break;
                default:
                    number = digitOf(c);
                    break;
            }
        }
        return String.valueOf(total + section + number);
    }

    private static int digitOf(char c) {
        // 两 and 〇 are not in DIGITS, so they are mapped here before the index lookup.
        if (c == '两') {
            return 2;
        }
        if (c == '〇') {
            return 0;
        }
        return DIGITS.indexOf(c);
    }
}
