/* Stand-in for the Umeng push SDK (push is not served by any registry): a plain stand-in. It keeps what the app
 * hands it and calls the app back as the SDK does; no push server is reached. */
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    private final Set<String> tags = new LinkedHashSet<>();

    public void addTags(TCallBack callBack, String... newTags) {
        tags.addAll(Arrays.asList(newTags));
        ITagManager.Result result = new ITagManager.Result();
        result.remain = 1024 - tags.size();
        if (callBack != null) callBack.onMessage(true, result);
    }

    /** The tags added so far. */
    public Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }
}
