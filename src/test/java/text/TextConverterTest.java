/*
 * Checks that TextConverter turns Chinese numerals into digits after 第, before a unit or at the
 * end of the text, and leaves words such as 一路向西 alone. It also checks that toNumber reads unit
 * forms, e.g. 三万五千 as 35000.
 */
package text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextConverterTest {

    private static String convert(String text) {
        TextConverter converter = new TextConverter();
        converter.setText(text);
        return converter.convert();
    }

    @Test
    public void numeralsAfterDiBeforeAUnitOrAtTheEndBecomeDigits() {
        assertEquals("熊出没第12季", convert("熊出没第十二季"));
        assertEquals("西游记3", convert("西游记三"));
        assertEquals("2024", convert("二零二四"));
        assertEquals("一路向西", convert("一路向西"));
        assertEquals("35000", TextConverter.toNumber("三万五千"));
        assertEquals("105", TextConverter.toNumber("一百零五"));
    }
}
