package com.eldedex.commonlibrary.extra_classes;

public class GSonParser {
    /**
     * This is a text splice with no parsing: {"a":1} and {"b":2} give {"a":1,"b":2}. Duplicate
     * keys are both kept. No comma goes beside an empty object: {} and {"b":2} give {"b":2}.
     */
    public String mergeTwoJsonObjects(String initialJson, String newJson) {
        int lastCurlyBraceIndex = initialJson.lastIndexOf('}');
        int beginningCurlyBraceIndex = newJson.indexOf('{');
        String initialMembers = initialJson.substring(0, lastCurlyBraceIndex);
        String newMembers = newJson.substring(beginningCurlyBraceIndex + 1,newJson.length());

        return initialMembers
                + (initialMembers.trim().endsWith("{") || newMembers.trim().startsWith("}") ? "" : ",")
                + newMembers;
    }
}
