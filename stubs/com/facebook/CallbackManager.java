// Stand-in for Facebook's CallbackManager (the Facebook SDK isn't usable here).
package com.facebook;

public interface CallbackManager {
}
