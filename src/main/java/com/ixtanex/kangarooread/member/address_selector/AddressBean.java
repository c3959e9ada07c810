/*
 * Holds one node per level of a three-level address tree: an AddressBean province owns CityBean
 * children, and each city owns AreaBean leaves. Every level carries the same value, label and
 * status fields. AreaPickerView lists the labels and reads and rewrites status on every refresh.
 */
package com.ixtanex.kangarooread.member.address_selector;

import java.util.ArrayList;
import java.util.List;

/**
 * Province of the address tree: province → CityBean → AreaBean. status marks the picked item.
 */
public class AddressBean {
    /**
     * Both strings default to empty rather than null.
     */
    private String value = "";
    private String label = "";
    /**
     * AreaPickerView.markStatus sets this to true only on the currently picked node and reads it
     * back to highlight its row.
     */
    private boolean status;
    /**
     * Starts empty, but setChildren accepts null; AreaPickerView treats a null list as empty.
     */
    private List<CityBean> children = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<CityBean> getChildren() {
        return children;
    }

    public void setChildren(List<CityBean> children) {
        this.children = children;
    }

    /**
     * A city; its children are the areas, and an empty list makes the picker stop after two
     * levels.
     */
    public static class CityBean {
        private String value = "";
        private String label = "";
        private boolean status;
        private List<AreaBean> children = new ArrayList<>();

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public List<AreaBean> getChildren() {
            return children;
        }

        public void setChildren(List<AreaBean> children) {
            this.children = children;
        }

        /**
         * An area, the leaf level, with no children.
         */
        public static class AreaBean {
            private String value = "";
            private String label = "";
            private boolean status;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public boolean isStatus() {
                return status;
            }

            public void setStatus(boolean status) {
                this.status = status;
            }
        }
    }
}
