package com.calnonia.util;

/** The id joining of IdListJoiner, under the name some screens import. */
public class IdJoinUtil extends IdListJoiner {
}
