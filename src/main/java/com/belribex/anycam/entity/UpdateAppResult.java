/*
 * Wraps the update endpoint's data object. Every field, including the force flag and the size,
 * stays a String, so callers must parse them before comparing or computing.
 */
package com.belribex.anycam.entity;

/**
 * 更新配置接口的结果（JSON 中的 data 部分）。
 */
public class UpdateAppResult {
    private Data data;

    public Data getData() {
        return this.data;
    }

    /**
     * Static nested, so a Data can be created without an enclosing UpdateAppResult instance.
     */
    public static class Data {
        private String forceUpdate;
        private String version;
        // 安装包大小，单位字节
        private String size;
        private String md5;
        private String description;
        private String url;

        public String getForceUpdate() {
            return this.forceUpdate;
        }

        public String getVersion() {
            return this.version;
        }

        public String getSize() {
            return this.size;
        }

        public String getMd5() {
            return this.md5;
        }

        public String getDescription() {
            return this.description;
        }

        public String getUrl() {
            return this.url;
        }
    }
}
