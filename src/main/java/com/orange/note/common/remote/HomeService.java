/*
 * ARouter provider contract that syncs a given pen device.
 */
package com.orange.note.common.remote;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.orange.note.pen.PenDevice;

public interface HomeService extends IProvider {

    void syncPen(PenDevice penDevice);

}
