// Stand-in for the PatternLockView library (com.andrognito.patternlockview), which no registry
// serves: turns a drawn pattern into a string.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    /** The ids (row * 3 + column) of the dots in drawing order, e.g. "0124". */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getId());
        }
        return sb.toString();
    }
}
