// Stand-in for the changeskin library's skin manager: getInstance() is the single instance,
// getResourceManager() its resource lookup. Nothing here calls an init, so the lookup uses the
// running application.
package com.zhy.changeskin;

import com.seldelin.read.RhythmApp;

public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    public static SkinManager getInstance() {
        return instance;
    }

    /**
     * A new lookup on every call; the library hands back the one it holds for the current skin.
     */
    public ResourceManager getResourceManager() {
        return new ResourceManager(RhythmApp.instance);
    }
}
