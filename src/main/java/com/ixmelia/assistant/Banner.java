/*
 * Holds one banner's fields, all private with no accessors in this class.
 */
package com.ixmelia.assistant;

public class Banner {
    private int id;
    private String title;
    private String imageUrl;
    private String linkUrl;
    private String linkType;
    private Integer appId;
    private int sortOrder;
    private boolean isActive;
}
