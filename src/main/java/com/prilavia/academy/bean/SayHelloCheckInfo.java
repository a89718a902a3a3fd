/*
 * The setting sits one level down in data, so readers call getData() first and must handle null
 * before reaching content, isOpen or status.
 */
package com.prilavia.academy.bean;

/**
 * A counsellor's greeting setting: its text, whether it is switched on and its review status.
 */
public class SayHelloCheckInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an outer instance; isOpen is text, not a
     * boolean, so compare it as a string.
     */
    public static class DataBean {

        private String content;
        private String isOpen;
        private String status;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(String isOpen) {
            this.isOpen = isOpen;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
