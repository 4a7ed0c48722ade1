// Stand-in for the Emarsys SDK's log topic type (not served here), not the real one.
package com.emarsys.core.util.log;

public interface LogTopic {
    String getTag();
}
