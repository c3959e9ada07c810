/*
 * Serializable menu entry with an id, a label and an icon resource id.
 */
package com.ixtanex.kangarooread.device.entity;

import java.io.Serializable;

public class Menu implements Serializable {
    public int id;
    public String name;
    public int icon;
}
