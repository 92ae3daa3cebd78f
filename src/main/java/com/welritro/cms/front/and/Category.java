package com.welritro.cms.front.and;

import java.io.Serializable;

// A category an Item belongs to
public class Category implements Serializable {
}
