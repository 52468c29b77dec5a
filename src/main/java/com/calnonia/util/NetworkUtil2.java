package com.calnonia.util;

/** The network state of NetworkUtil, under the name some classes import. */
public class NetworkUtil2 extends NetworkUtil {
}
