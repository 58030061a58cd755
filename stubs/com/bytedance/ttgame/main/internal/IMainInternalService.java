// Stand-in for the host program: its service for the device and the SDK config.
package com.bytedance.ttgame.main.internal;

import com.bytedance.ttgame.core.SdkConfig;

public interface IMainInternalService {

    String getDeviceId();

    SdkConfig getSdkConfig();
}
