package com.calnonia.util;

/** Same readers as JsonUtil, under the name some screens import. */
public class JsonUtils extends JsonUtil {
}
