/*
 * Pins the HTML that TooltipParser.getTooltip makes from tooltip markup. A name gives a floated
 * heading and an empty name gives none. |cff plus six hex digits up to |r gives a coloured span,
 * |n gives a break and |i fields give grey labels. Doctype text passes unchanged, and a null
 * tooltip yields an empty string.
 */
package com.netease.y3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TooltipParserTest {

    @Test
    public void markupBecomesHtml() {
        assertEquals("<h2 style=\"color:#eee; float:left; margin:0;\">剑</h2><span style=\"color:#eeeeee;\">"
                + "<span style=\"color:#ffcc00\">剑</span><br />攻击<span style=\"color:#00ff00\">+10</span></span>",
                TooltipParser.getTooltip("剑", "|cffffcc00剑|r|n攻击|cff00ff00+10|r"));
        assertEquals("<span style=\"color:#eeeeee;\"><span style=\"color:#eee;\">消耗：</span>50"
                + "<br /><span style=\"color:#eee;\">冷却：</span>8</span>",
                TooltipParser.getTooltip("", "|i(mp)50|i------8"));
        assertEquals("<!Doctype html>x", TooltipParser.getTooltip(null, "<!Doctype html>x"));
        assertEquals("", TooltipParser.getTooltip("剑", null));
    }
}
