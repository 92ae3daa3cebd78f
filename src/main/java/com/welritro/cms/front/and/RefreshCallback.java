/*
 * One-method callback; AlbumsListFragment hands one to its host activity.
 */
package com.welritro.cms.front.and;

public interface RefreshCallback {

    void onRefresh();
}
