/*
 * Checks how AdvancedScriptExecUtil recognises and parses scripts made of <command
 * ...>text</command> lines. A list mixing command tags with a plain line counts as advanced, while
 * a plain line alone or an empty list does not. Parsing yields one AdvancedScriptInfo per closed
 * tag, in order, carrying the prompt, timeout and suffix attributes and the text between the tags;
 * lines without a tag and tags never closed yield nothing.
 */
package com.adventnet.ncm.devicemgmt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AdvancedScriptExecUtilTest {

    @Test
    public void commandTagsAreParsedWithTheirAttributes() throws Exception {
        // The third line carries no tag; the result of size two shows that it is dropped.
        ArrayList lines = new ArrayList(Arrays.asList(
                "<command prompt='#' timeout='30' suffix='done'>show running-config</command>",
                "<command>terminal length 0</command>",
                "a line without a command tag"));
        assertTrue(AdvancedScriptExecUtil.checkIfAdvancedScriptExecution(lines));

        ArrayList parsed = AdvancedScriptExecUtil.parseAdvancedCustomScript(lines);
        assertEquals(2, parsed.size());
        AdvancedScriptInfo first = (AdvancedScriptInfo) parsed.get(0);
        assertEquals("show running-config", first.getCommand());
        assertEquals("#", first.getPrompt());
        assertEquals("30", first.getTimeout());
        assertEquals("done", first.getMessageSuffix());
        AdvancedScriptInfo second = (AdvancedScriptInfo) parsed.get(1);
        assertEquals("terminal length 0", second.getCommand());
        // An attribute that is left out comes back as null.
        assertNull(second.getPrompt());
    }

    @Test
    public void quotedPromptKeepsItsSpacesAndUnclosedTagGivesNoCommand() throws Exception {
        // Single quotes keep the spaces inside a prompt, and an unquoted value such as prompt=#
        // still parses to #.
        ArrayList parsed = AdvancedScriptExecUtil.parseAdvancedCustomScript(new ArrayList(Arrays.asList(
                "<command prompt='R1 (config)#' timeout='30'>configure terminal</command>",
                "<command prompt=# timeout=5>end</command>")));
        assertEquals("R1 (config)#", ((AdvancedScriptInfo) parsed.get(0)).getPrompt());
        assertEquals("#", ((AdvancedScriptInfo) parsed.get(1)).getPrompt());
        // A <command> opening with no closing tag gives an empty list rather than an error.
        assertTrue(AdvancedScriptExecUtil.parseAdvancedCustomScript(new ArrayList(Arrays.asList("<command>show version"))).isEmpty());
    }

    @Test
    public void plainScriptsAreNotAdvanced() throws Exception {
        assertFalse(AdvancedScriptExecUtil.checkIfAdvancedScriptExecution(new ArrayList(Arrays.asList("show version"))));
        // An empty list is not advanced either.
        assertFalse(AdvancedScriptExecUtil.checkIfAdvancedScriptExecution(new ArrayList()));
    }
}
