package com.calnonia.imcache.helper;

public class AldeRioApi {
}
