// Stand-in for the Facebook SDK's CallbackManager (not served by any registry here): the local login
// answers its callback at once, without a Facebook activity, so no activity result is ever its.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
