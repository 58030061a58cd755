// Stand-in for the host program: its service that holds the logged-in user's session.
package com.bytedance.ttgame.main.internal;

public interface IGameSdkConfigService {

    String getAccessToken();
}
