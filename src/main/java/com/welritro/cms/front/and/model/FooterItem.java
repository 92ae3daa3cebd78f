package com.welritro.cms.front.and.model;

// The loading row added at the end of a list while its next page loads (a Banner row)
public class FooterItem extends Banner {
}
