// Stand-in for the pen's image-upgrade library (mcumgr-style, not served): the handle of a running upgrade.
package dfu.image.lib.upgrade;

public interface DotConsumer {
    void cancel();
}
