// Stand-in for the PatternLockView library (com.andrognito.patternlockview), which no registry
// serves: the listener of PatternLockView.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/** Told when a pattern is started, grows, is completed (finger lifted) or is cleared. */
public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
