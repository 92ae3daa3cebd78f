package com.welritro.cms.front.and.core;

/**
 * Callbacks through which ApiManager reports the outcome of its background calls (a code and an extra value).
 */
public class ActionCallbacks {

    public interface ActionCallback {
        /**
         * How extra is read depends on code.
         */
        void onAction(int code, Object extra);
    }
}
