package com.welritro.cms.front.and;

/**
 * A drawer section of type 3 (a content group): its items are listed by AlbumsListFragment from
 * the group's link, with the section's name as the header.
 */
public class ContentGroupFragment extends AlbumsListFragment {
}
