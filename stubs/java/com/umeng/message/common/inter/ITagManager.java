/* Stand-in for the Umeng push SDK (push is not served by any registry): a plain stand-in. It keeps what the app
 * hands it and calls the app back as the SDK does; no push server is reached. */
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        public String status = "ok";
        public int remain;
        public String msg = "";

        @Override
        public String toString() {
            return "status:" + status + ", remain:" + remain + ", msg:" + msg;
        }
    }
}
