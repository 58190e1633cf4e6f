/*
 * The game's listener for every SDK result. code 1 is success; the bundle carries the result's
 * fields (uid and token for a login, isexit for init).
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

public interface TgPlatFormListener {
    void InitCallback(int code, Bundle bundle);

    void LoginCallback(int code, Bundle bundle);

    void ChangeAccountCallback(int code, Bundle bundle);

    void LoginOutCallback(int code, Bundle bundle);

    void payCallback(int code, Bundle bundle);

    void ExitCallback(int code, Bundle bundle);
}
