/*
 * Turns the update-check JSON into an UpdateAppResult by Gson field-name matching.
 */
package com.belribex.anycam;

import com.belribex.anycam.entity.UpdateAppResult;
import com.google.gson.Gson;

/**
 * 解析接口返回的 JSON。
 */
public final class ApiResultParser {

    private ApiResultParser() {
    }

    public static UpdateAppResult parseUpdateResult(String json) {
        return new Gson().fromJson(json, UpdateAppResult.class);
    }
}
